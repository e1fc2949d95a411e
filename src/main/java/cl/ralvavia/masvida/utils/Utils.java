/*
 * Static helpers and shared state for the app: session and search fields, date formatting and
 * comparison, last-update dates kept per name in the local BDMasVida database, calls to the
 * notifications web service, attachment file handling, and small string converters. debeActualizar
 * and setFecha work as a pair: the first reports whether the date stored for a name differs from
 * today, and the second stores today's date for it. poblarSucursales calls setFecha only after it
 * has saved every row. sincronizaRemoto sends the deletions and read marks queued in local tables,
 * and each reply with cod 0 clears that id from its queue. The web calls run asynchronously, so
 * their results go to the database or standard output, never to a return value.
 */
package cl.ralvavia.masvida.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.BDMasVida;
import cl.ralvavia.masvida.base.MasVidaSoapClient;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * claveWS is filled by getClaveWS, but irForeground and irBackground read the field directly.
	 * They therefore send whatever getClaveWS last stored, which is null if it has not yet run.
	 */
	public static String claveWS, rut, nombre, apaterno, amaterno, psw;
	public static String perfil;
	/**
	 * These lists hold copies made by the setters below; limpiarBusqueda sets both to null.
	 */
	public static ArrayList<ResultadoConsultaModel> resultadoCM, resultadoE;
	/**
	 * Both the stored last-update dates and today's date go through this pattern, which has no
	 * time part. datesDiffer can only parse FECHA values written in this same form.
	 */
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	public static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	//Parametros para la busqueda
	public static int idcomunacm = 0;
	/**
	 * limpiarBusqueda resets these search parameters, and idcomunacm above, to 0 or null.
	 */
	public static int idcomunae = 0;
	public static int idespecialidad = 0;
	public static String idexamen = null;
	public static String tvnombre = null;

	public static String fechacm = null;
	public static String fechae = null;

	/**
	 * Copies the list so that later changes to the caller's list do not alter the stored results.
	 * A null argument makes the ArrayList constructor throw.
	 */
	public static void setResultadoE(ArrayList<ResultadoConsultaModel> resultado){
		resultadoE = new ArrayList<ResultadoConsultaModel>(resultado);
	}

	public static void setResultadoCM(ArrayList<ResultadoConsultaModel> resultado){
		resultadoCM = new ArrayList<ResultadoConsultaModel>(resultado);
	}

	/**
	 * Clears only the search state; the session fields such as claveWS and rut keep their values.
	 */
	public static void limpiarBusqueda(){
		idcomunacm = 0;
		idcomunae = 0;
		idexamen = null;
		idespecialidad = 0;
		tvnombre = null;
		resultadoCM = null;
		resultadoE = null;
		fechacm = null;
		fechae = null;
	}

	public static String getCurrentDate(){
		Calendar cal = Calendar.getInstance();
		return dateFormat.format(cal.getTime());
	}

	public static String getCurrentTime(){
		Calendar cal = Calendar.getInstance();

		return timeFormat.format(cal.getTime());
	}

	/**
	 * Because the pattern drops the time, two strings for the same day parse to equal Dates and
	 * give false; any two different days give true. If either string fails to parse, the exception
	 * is caught and the method returns false, which callers treat as "same day".
	 */
	public static boolean datesDiffer(String datefromdb, String datehoy){

		Date dateone = null;
		Date datetwo = null;
		try {
			dateone = dateFormat.parse(datefromdb);
			datetwo = dateFormat.parse(datehoy);

			System.out.println("");
			if (dateone.equals(datetwo)) {
				System.out.println("");
				return false;
			} else {return true;}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println("");
		return false;
	}

	/**
	 * Reads column 0 of the first row for the name. When no row exists it returns true, so a name
	 * that has never been stored always reports an update as due. The cursor is closed on both
	 * paths before the method returns.
	 */
	public static boolean debeActualizar(String nombre, Context ctx){
		BDMasVida bdmasvida=new BDMasVida(ctx);
		Cursor c;
		boolean debeActualizar = false;

		c = bdmasvida.getFechaUltimoUpdate(nombre);
		if(c.moveToFirst())
		{
			String fechaDb = c.getString(0);
			c.close();
			if(datesDiffer(fechaDb, getCurrentDate())){
				System.out.println("Fechas diferentes");
				debeActualizar = true;
			}else{
				System.out.println("Fecha al día");
			}
		}else{
			System.out.println("No tiene fecha registrada");
			c.close();
			debeActualizar = true;
		}
		return debeActualizar;
	}

	/**
	 * Works as an upsert: if a row for the name exists, its FECHA is overwritten with today's
	 * date, otherwise setUltimoUpdate inserts a new row. Either way, debeActualizar returns false
	 * for this name for the rest of the day.
	 */
	public static void setFecha(String nombre, Context ctx){
		BDMasVida bdmasvida=new BDMasVida(ctx);
		SQLiteDatabase bd=bdmasvida.getWritableDatabase();
		Cursor c = bdmasvida.getFechaUltimoUpdate(nombre);
		if(c.moveToFirst())
		{
			ContentValues cv = new ContentValues();
			cv.put("FECHA", getCurrentDate());
			bd.update("ULTIMOUPDATE",cv,"NOMBRE = ?" , new String[]{nombre});
			System.out.println("ya habia una fecha");
		}else{
			bdmasvida.setUltimoUpdate(nombre, getCurrentDate());
			System.out.println("fecha nueva");
		}
		c.close();
	}

	public static void poblarSucursales(final Context ctx){
		RequestParams parametros = new RequestParams();
		parametros.put("claveWS",Utils.getClaveWS(ctx));

		MasVidaSoapClient.post( "https://ws.example/AppMovil/ws_notificaciones.asmx",
				"/getSucursales", parametros, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
				// Any status other than 200 that still counts as success is ignored, and the
				// stored date stays unchanged.
				if(statusCode == 200){
					String resultado = new String(responseBody);
					BDMasVida base = new BDMasVida(ctx);
					try {
						JSONArray sucursales = new JSONArray(resultado);
						// The table is emptied before the inserts so the downloaded list replaces
						// the old one instead of being added to it. If a later object is missing a
						// key, the JSONException leaves the table partly filled and skips
						// setFecha.
						base.truncateSucursal();
						int largo = sucursales.length();
						for(int i=0; i < largo; i++){
							JSONObject sucursal = sucursales.getJSONObject(i);
							base.setSucursales(sucursal.getInt("id"),sucursal.getString("nombre"),sucursal.getString("tipo"),sucursal.getString("servicios"),sucursal.getString("direccion"),sucursal.getDouble("latitud"),sucursal.getDouble("longitud"),sucursal.getString("horario"),sucursal.getString("fono"),sucursal.getString("comuna"));
						}
						// The date is recorded only after every row is stored, so a failed
						// download keeps debeActualizar("SUCURSAL") returning true.
						Utils.setFecha("SUCURSAL",ctx);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
				System.out.println("Error al obtener sucursales");
			}
		});

	}

	/**
	 * Uppercases only the first character of each space-separated word and leaves the rest as
	 * given, so "ANA" stays "ANA". For "  ana maria" the split gives ["", "", "ana", "maria"], and
	 * the result is "  Ana Maria". Leading and repeated spaces survive, while trailing spaces are
	 * dropped by split.
	 */
	public static String capsFirst(String string)
	{
		String[] words = string.split(" ");
		StringBuilder ret = new StringBuilder();
		for(int i = 0; i < words.length; i++) {
			//Los espacios seguidos o al inicio dejan palabras vacias
			if(!words[i].isEmpty()) {
				ret.append(Character.toUpperCase(words[i].charAt(0)));
				ret.append(words[i].substring(1));
			}
			if(i < words.length - 1) {
				ret.append(' ');
			}
		}
		return ret.toString();
	}

	/**
	 * An empty string comes back unchanged; otherwise only the first character is uppercased.
	 */
	public static String capsFirstLetter(String string)
	{
		return string.isEmpty() ? string : string.substring(0, 1).toUpperCase() + string.substring(1);
	}

	/**
	 * Left-pads an 8- or 9-character value to 10 with spaces. An 8-character value gets two spaces
	 * and reaches length 10, so the second check does not add a third. Values of any other length
	 * are returned as given.
	 */
	public static String parseRut(String rut){

		if(rut.length() == 8){
			rut = "  " + rut;
		}
		if(rut.length() == 9){
			rut = " " + rut;
		}

		return rut;
	}

	/**
	 * Deletes from the AdjuntosMasvida folder the files listed for the message, but leaves the
	 * database rows alone. A name whose canonical path resolves outside that folder, for example
	 * through "..", is skipped.
	 */
	public static void deleteAdjuntos(long mvmId, Context ctx) {
		BDMasVida bdMasVida = new BDMasVida(ctx);
		ArrayList<MensajesAdjuntosModel> mensajesAdjuntosModels = bdMasVida.listarAdjuntos(mvmId);
		File baseDir = new File(Environment.getExternalStorageDirectory().getPath() + "/AdjuntosMasvida/");
		for(int i=0;i<mensajesAdjuntosModels.size();i++){
			String path = Environment.getExternalStorageDirectory().getPath() + "/AdjuntosMasvida/" + mensajesAdjuntosModels.get(i).getNombre();
			File file = new File(path);
			if (file.exists() && isInsideDir(baseDir, file)){
				deleteRecursive(file);
			}
		}

	}

	/**
	 * Adding the separator keeps a sibling such as "AdjuntosMasvidaX" from matching the prefix. If
	 * the paths cannot be resolved the method returns false, so nothing is deleted.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String base = baseDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Children are deleted first because File.delete does not remove a directory that still has
	 * contents. The boolean each delete returns is ignored.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}

	/**
	 * The MIME type comes from docurl, not from the file's own name. Checking resolveActivityInfo
	 * first avoids the ActivityNotFoundException that startActivity throws when no app handles the
	 * type; a toast is shown instead.
	 */
	public static void openFile(Context context, String docurl, File file) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		String type = getMimeType(docurl);
		intent.setDataAndType(Uri.fromFile(file), type);

		PackageManager pm =context.getPackageManager();
		if (intent.resolveActivityInfo(pm, 0) != null)
		{
			context.startActivity(intent);
		}
		else
		{
			Toast.makeText(context,"No se encontró aplicación para abrir el archivo", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * When MimeTypeMap knows no type for the extension, including when no extension is found, the
	 * result is null.
	 */
	public static String getMimeType (String url)
	{
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url.replace(" ", ""));
		if (extension != null)
		{
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
			System.out.println("Obtiene extensión");
		}
		System.out.println("Obtiene tipo");
		return type;
	}

	/**
	 * Color.BLACK selects the dark icon set and any other color selects the white "_w" set. Each
	 * set falls back to a blank checkbox. Because the tested values exclude one another, at most
	 * one match applies; for example, "image/png" contains "image/" and gives ic_image. mime must
	 * not be null.
	 */
	public static int getIcon(String mime, int color){
		int icon = R.drawable.ic_checkbox_blank;
		if (color == Color.BLACK){
			icon = R.drawable.ic_checkbox_blank;
			if(mime.equals("application/vnd.ms-excel")){
				icon = R.drawable.ic_file_excel_box;
			}
			if(mime.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")){
				icon = R.drawable.ic_file_powerpoint_box;
			}
			if(mime.equals("application/pdf")){
				icon = R.drawable.ic_file_pdf_box;
			}
			if(mime.equals("application/msword")){
				icon = R.drawable.ic_file_word_box;
			}
			if(mime.contains("image/")){
				icon = R.drawable.ic_image;
			}
		}else{
			icon = R.drawable.checkbox_blank_w;
			if(mime.equals("application/vnd.ms-excel")){
				icon = R.drawable.file_excel_box_w;
			}
			if(mime.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")){
				icon = R.drawable.file_powerpoint_box_w;
			}
			if(mime.equals("application/pdf")){
				icon = R.drawable.file_pdf_box_w;
			}
			if(mime.equals("application/msword")){
				icon = R.drawable.file_word_box_w;
			}
			if(mime.contains("image/")){
				icon = R.drawable.image_w;
			}
		}

		return icon;
	}

	/**
	 * Above API 20 (KITKAT_WATCH) it scans every running process and treats the app as in the
	 * foreground if any foreground-importance process lists this package in pkgList. On older
	 * versions it checks only the package of the top activity in the most recent task.
	 */
	public static boolean isAppIsInBackground(Context context) {
		boolean isInBackground = true;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			List<RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
			for (RunningAppProcessInfo processInfo : runningProcesses) {
				if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (String activeProcess : processInfo.pkgList) {
						if (activeProcess.equals(context.getPackageName())) {
							isInBackground = false;
						}
					}
				}
			}
		} else {
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			if (componentInfo.getPackageName().equals(context.getPackageName())) {
				isInBackground = false;
			}
		}

		return isInBackground;
	}

	/**
	 * Unlike isAppIsInBackground, it matches on processName and not on pkgList, and it returns
	 * false when the system gives no process list.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = context.getPackageName();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends the claveWS field as it is, without reading the preferences, so getClaveWS must have
	 * run earlier.
	 */
	public static void irForeground(){
		RequestParams parametros = new RequestParams();
		parametros.put("claveWS",claveWS);

		MasVidaSoapClient.post( "https://ws.example/AppMovil/ws_notificaciones.asmx",
				"/irForeground", parametros, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
				if(statusCode == 200){
					String resultado = new String(responseBody);
					try {
						JSONArray resultadoArray = new JSONArray(resultado);
						// The reply is a JSON array whose first object carries "cod", and 0 means
						// the server accepted the request.
						int valor = resultadoArray.getJSONObject(0).getInt("cod");
						if(valor == 0){
							System.out.println("Registrado en foreground");
						}else{
							System.out.println("Falló registro");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

				System.out.println("Falló registro");
			}
		});
	}

	public static void irBackground(){
		RequestParams parametros = new RequestParams();
		parametros.put("claveWS", claveWS);

		MasVidaSoapClient.post( "https://ws.example/AppMovil/ws_notificaciones.asmx",
				"/irBackground", parametros, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
				if(statusCode == 200){
					String resultado = new String(responseBody);
					try {
						JSONArray resultadoArray = new JSONArray(resultado);
						int valor = resultadoArray.getJSONObject(0).getInt("cod");
						if(valor == 0){
							System.out.println("Registrado en background");
						}else{
							System.out.println("Falló registro");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

				System.out.println("Falló registro");
			}
		});
	}

	/**
	 * Only the literal text "null", as it arrives from JSON fields, becomes an empty string. A
	 * real null reference throws.
	 */
	public static String isNull(String campo){
		if(campo.equals("null")){
			campo = "";
		}
		return campo;
	}

	/**
	 * Takes the last four characters as the year and blanks any value whose year is below 1900. A
	 * value shorter than four characters, or one that does not end in digits, throws.
	 */
	public static String validaFecha(String fecha){
		if(fecha.equals("")){
			fecha = "";
		}else{
			int anio = Integer.parseInt(fecha.substring(fecha.length()-4));
			if(anio < 1900){
				fecha = "";
			}
		}
		return fecha;
	}

	/**
	 * Shares the "count" key in "Preferencias" with obtenerContador. commit writes to storage
	 * synchronously before the method returns.
	 */
	public static void setContador(Context ctx ,int contador) {
		SharedPreferences settings = ctx.getSharedPreferences("Preferencias",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("count", contador);
		editor.commit();
	}

	public static int obtenerContador(Context ctx ) {
		SharedPreferences settings = ctx.getSharedPreferences("Preferencias",
				Context.MODE_PRIVATE);
		// A counter that was never stored reads as 0.
		int contador = settings.getInt("count", 0);
		return contador;
	}

	/**
	 * Zeroes the counter before cancelling. cancel removes only a notification this app posted
	 * under the same id.
	 */
	public static void eliminaNotificacion(Context ctx){
		// Poner contador a 0

		setContador(ctx, 0);
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(435345);
	}

	/**
	 * Has the side effect of caching the key in the static claveWS. A missing key gives "", not
	 * null.
	 */
	public static String getClaveWS(Context ctx){
		SharedPreferences preferences=ctx.getSharedPreferences("Preferencias",Context.MODE_PRIVATE);
		claveWS=preferences.getString("claveWS","");
		return claveWS;
	}

	/**
	 * Returns column 0 of the first row, or "" when there is no row or no database.
	 */
	public static String getRut(Context ctx){
		BDMasVida bdmasvida=new BDMasVida(ctx);
		SQLiteDatabase db=bdmasvida.getReadableDatabase();
		if(db!=null){
			Cursor c = bdmasvida.getRut();
			if(c.moveToFirst())
			{
				String rut = c.getString(0);
				c.close();
				return rut;
			}
			c.close();
		}
		return "";
	}

	/**
	 * BigDecimal.valueOf works from the double's shortest decimal text, so round(1.005, 2) starts
	 * from 1.005 and HALF_UP gives 1.01. Negative places are rejected.
	 */
	public static double round(double value, int places) {
		if (places < 0) throw new IllegalArgumentException();

		BigDecimal bd = BigDecimal.valueOf(value);
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * For "A-B", true returns "A" and false returns "B"; any further parts are ignored. A folio
	 * with no "-" throws ArrayIndexOutOfBoundsException.
	 */
	public static String splitFolio(boolean ordcon, String folio){
		String orden = "";
		String consulta = "";
		String [] strline = folio.split("-");
		orden=strline[0];
		consulta=strline[1];
		String folioSplit = consulta;
		if(ordcon){
			folioSplit = orden;
		}
		return folioSplit;
	}

	/**
	 * Turns "YYYY-MM-DDT..." into "DD-MM-YYYY" by dropping everything from the "T" on and
	 * reversing the dash-separated parts. An empty input returns "".
	 */
	public static String getFechaPeriodo(String fecha){
		String fechaPeriodo = "";
		if(fecha.compareTo("") == 0){
			fechaPeriodo = "";
		}else{
			String [] fechaHora = fecha.split("T");
			//Tomamos la fecha
			String tiempo = fechaHora[0];
			String [] stiempos = tiempo.split("-");
			fechaPeriodo = stiempos[2] + "-" +stiempos[1] + "-" +stiempos[0];
		}

		return fechaPeriodo;
	}

	/**
	 * All ids are read and the cursor is closed before any request goes out, because the callbacks
	 * later delete rows from these same queue tables. The requests run asynchronously, so
	 * deletions and read marks may finish in any order.
	 */
	public static void sincronizaRemoto(final Context ctx){
		//Eliminar mensajes
		ArrayList<Long> idEliminar = new ArrayList<Long>();
		BDMasVida bdmasvida=new BDMasVida(ctx);
		SQLiteDatabase db=bdmasvida.getReadableDatabase();
		Cursor c;
		if(db!=null){
			c = bdmasvida.listarMensajesEliminados();
			if(c.moveToFirst()){
				do{
					idEliminar.add(c.getLong(0));
				}while(c.moveToNext());
			}
			c.close();
		}
		int tamEliminar = idEliminar.size();

		for(int i=0; i < tamEliminar; i++){
			eliminaMensajeRemoto(idEliminar.get(i), ctx);
		}

		ArrayList<Long> idMarcar = new ArrayList<Long>();
		if(db!=null){
			c = bdmasvida.listarMensajesLeidos();
			if(c.moveToFirst()){
				do{
					idMarcar.add(c.getLong(0));
				}while(c.moveToNext());
			}
			c.close();
		}
		int tamMarcar = idMarcar.size();

		for(int i=0; i < tamMarcar; i++){
			marcarMensajeRemoto(idMarcar.get(i), ctx);
		}
	}

	/**
	 * On cod 0 the message is removed locally and then dropped from the deletion queue. On any
	 * failure the id stays queued, and the next sincronizaRemoto sends it again.
	 */
	public static void eliminaMensajeRemoto(final Long id, final Context ctx) {
		final BDMasVida bdmasvida = new BDMasVida(ctx);
		RequestParams parametros = new RequestParams();
		parametros.put("claveWS",Utils.getClaveWS(ctx));
		parametros.put("mensaje",id);

		MasVidaSoapClient.post( "https://ws.example/AppMovil/ws_notificaciones.asmx",
				"/eliminaMensaje", parametros, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
				if(statusCode == 200){
					String resultado = new String(responseBody);
					try {
						JSONArray resultadoArray = new JSONArray(resultado);
						int valor = resultadoArray.getJSONObject(0).getInt("cod");
						if(valor == 0){
							bdmasvida.eliminaMensaje(id);
							bdmasvida.eliminaMensajeEliminado(id);
						}else{
							System.out.println("no se pudo eliminar mensaje");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

				System.out.println("no se pudo eliminar mensaje");
			}
		});
	}

	/**
	 * Works like eliminaMensajeRemoto: on cod 0 the message is marked read locally and removed
	 * from the read queue. Otherwise it stays queued for the next sync.
	 */
	public static void marcarMensajeRemoto(final long id, final Context ctx) {
		final BDMasVida bdmasvida = new BDMasVida(ctx);

		RequestParams parametros = new RequestParams();
		parametros.put("claveWS",Utils.getClaveWS(ctx));
		parametros.put("mensaje",id);

		MasVidaSoapClient.post( "https://ws.example/AppMovil/ws_notificaciones.asmx",
				"/marcarMensaje", parametros, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
				if(statusCode == 200){
					String resultado = new String(responseBody);
					try {
						JSONArray resultadoArray = new JSONArray(resultado);
						int valor = resultadoArray.getJSONObject(0).getInt("cod");
						if(valor == 0){
							bdmasvida.mensajeLeido(id);
							bdmasvida.eliminaMensajeLeido(id);
						}else{
							System.out.println("No pudo marcar mensaje");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

				System.out.println("No pudo marcar mensaje");
			}
		});
	}
}
