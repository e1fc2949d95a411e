/*
 * Runs a quote screen for one exam type. The user picks a comuna and an exam from autocomplete
 * lists filled from a local SQLite store, then a web service is queried and its results are drawn
 * as rows in a LinearLayout inside a ScrollView. When the view is created, a connectivity receiver
 * is registered whose listener keeps the online flag up to date. Comunas are loaded from the
 * database. The exam list is either downloaded, when there is internet and Utils says the EXAMEN
 * table is due, or read from the database. A successful search stores its results, time and ids in
 * static Utils fields, so a recreated view redraws the last search without calling the service.
 */
package cl.ralvavia.masvida.cotizador;

import android.animation.ObjectAnimator;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.BDMasVida;
import cl.ralvavia.masvida.base.ExamenRepository;
import cl.ralvavia.masvida.base.MasVidaSoapClient;
import cl.ralvavia.masvida.base.NetworkReceiver;
import cl.ralvavia.masvida.base.NetworkSnackbar;
import cl.ralvavia.masvida.base.NetworkStatus;
import cl.ralvavia.masvida.base.NetworkStatusListener;
import cl.ralvavia.masvida.base.ResultadoExamenRepository;
import cl.ralvavia.masvida.utils.ComunaAutoCompleteAdapter;
import cl.ralvavia.masvida.utils.ComunasModel;
import cl.ralvavia.masvida.utils.ExamenAutoCompleteAdapter;
import cl.ralvavia.masvida.utils.ExamenModel;
import cl.ralvavia.masvida.utils.HideKeyboard;
import cl.ralvavia.masvida.utils.ProgressDialogEspera;
import cl.ralvavia.masvida.utils.ResultadoConsultaAdapterE;
import cl.ralvavia.masvida.utils.ResultadoConsultaModel;
import cl.ralvavia.masvida.utils.Utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements OnRefreshListener so the swipe container calls onRefresh on this fragment itself.
 */
public class CotizadorFragmentE extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    private AutoCompleteTextView autoCompleteComuna;
    private AutoCompleteTextView autoCompleteExamen;
    private ComunaAutoCompleteAdapter comunaAutoCompleteAdapter;
    private ExamenAutoCompleteAdapter examenAutoCompleteAdapter;

    private ResultadoConsultaAdapterE resultadoConsultaAdapter;
    /**
     * Results of the latest search. Parsing replaces the whole list, and restoring a view points
     * it at Utils.resultadoE.
     */
    private ArrayList<ResultadoConsultaModel> resultados = new ArrayList<ResultadoConsultaModel>();

    /**
     * In-memory copies of the comuna and exam tables, used both as adapter data and for the
     * exact-name checks in validationSuccess and getParams.
     */
    private ArrayList<ComunasModel> comunas;
    private ArrayList<ExamenModel> examenes;
    private ProgressBar progressBar;

    private ScrollView scrollView;

    private Button buttonAceptar;
    private Button buttonBorrar;
    private LinearLayout linearLayout;
    private BDMasVida bdmasvida;
    private SQLiteDatabase bd;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Parameters of the next search, filled by getParams from the selected names; idcomuna is also
     * set by the comuna field's focus listener.
     */
    private int idregion=0;
    private int idcomuna=0;
    private String arancelexamen;

    private NetworkReceiver receiver;
    private NetworkStatusListener networkStatusListener;
    /**
     * Starts false and changes only when the network listener reports a status; the search button
     * and swipe refresh do their work only while it is true.
     */
    private boolean online=false;

    private ProgressDialogEspera progressDialogEspera;
    private ObjectAnimator animation;
    /**
     * Formats the search time as day/month/year with 24-hour hours and minutes, shown in the list
     * header and kept in Utils.fechae.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * True only for the download started from onViewCreated, so only that one shows the blocking
     * wait dialog; both download handlers reset it to false.
     */
    private boolean descargar=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View mRelativeLayout = inflater.inflate(R.layout.fragment_cotizador_e, container, false);

        // Se ubica el fragment debajo del toolbar
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The BELOW rule places this view under the view with id toolbar when the parent is a
        // RelativeLayout.
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        mRelativeLayout.setLayoutParams(params);

        return mRelativeLayout;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new wait dialog is built for each created view; descargarExamenes shows and dismisses
        // it.
        progressDialogEspera=new ProgressDialogEspera(getContext());
        swipeRefreshLayout = getView().findViewById(R.id.swipe_container);

        // Setup refresh listener which triggers new data loading
        // Configure the refreshing colors
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentLight,
                R.color.colorAccent, R.color.colorPrimary);

        swipeRefreshLayout.setOnRefreshListener(this);



        //IntenFilter para consultar el estado de conexion del dispositivo
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        //Se registra la clase NetworkReceiver, liberando el de una vista anterior del fragment
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
        // A new receiver is created for each view, and onDestroy unregisters the last one.
        receiver = new NetworkReceiver();
        getContext().registerReceiver(receiver, filter);

        // The listener only flips the online flag and the snackbar; it never reloads data, so
        // lists loaded offline stay as they are until a swipe refresh.
        networkStatusListener=new NetworkStatusListener() {
            @Override
            public void connectionChecked(NetworkStatus status) {

                if (status == NetworkStatus.OFFLINE) {
                    //valor para definir que el dispositivo no tiene conexión a internet
                    online=false;
                    Log.d("INFO", "OFFLINE");

                    //Se muestra un snackbar informando del evento.
                    NetworkSnackbar.showSnackbar(getContext(), getView());
                } else if (status == NetworkStatus.ONLINE) {
                    // muestra que el dispositivo tiene conexion o vuelve a tenerla
                    online=true;
                    //Se ocultan el snackbar informando.
                    NetworkSnackbar.hideSnackbar();
                }
            }
        };

        //se agrega el listener del estado de red
        addNetworkStatusListener(networkStatusListener);

        // This helper is kept in a field for descargarExamenes, which truncates and refills the
        // exam table, and is closed in onDestroy.
        bdmasvida=new BDMasVida(getContext());
        bd=bdmasvida.getReadableDatabase();

        progressBar=getView().findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);


        comunas=new ArrayList<>();
        autoCompleteComuna =view.findViewById(R.id.accomuna);
        autoCompleteComuna.setThreshold(3);//cantidad de caracteres antes de mostrar sugerencias

        // Stays disabled until cargarComunas has set its adapter, which enables it again.
        autoCompleteComuna.setEnabled(false);

        autoCompleteExamen =view.findViewById(R.id.acexamen);
        autoCompleteExamen.setThreshold(3);//cantidad de caracteres antes de mostrar sugerencias
        autoCompleteExamen.setEnabled(false);//se deshabilita hasta cargar los examenes

        examenes = new ArrayList<>();



        //Descarga los examenes si corresponde actualizarlos, si no se cargan desde la bd

        if(receiver.tieneInternet(getContext())){
            if (Utils.debeActualizar("EXAMEN",getContext())){

                //cargando datos
                descargar=true;
                cargarComunas();
                descargarExamenes();

            }else{
            cargarComunas();
            cargarExamenes();
            }
        }else{

            cargarComunas();
            cargarExamenes();
            NetworkSnackbar.showSnackbar(getContext(), getView());
        }


        buttonAceptar = view.findViewById(R.id.btn_buscar);
        buttonAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Online is checked before validation, so an offline click shows only the snackbar
                // and no validation toasts.
                if(online){
                    if(validationSuccess()){

                        HideKeyboard.HideKeyboard(getContext(),getActivity());
                        // getParams resolves the ids and posts the request, which is answered
                        // asynchronously; the handlers cancel the animation built just below.
                        getParams();
                        progressBar.setVisibility(View.VISIBLE);
                        // Animates the bar's progress from 0 to 505 every 5000 ms, repeating until
                        // a search handler cancels it and hides the bar.
                        animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 505);
                        animation.setDuration (5000); //in milliseconds
                        animation.setRepeatCount(ObjectAnimator.INFINITE);
                        animation.setInterpolator(new DecelerateInterpolator());
                        animation.start();
                    }else{
                        Toast.makeText(getContext(),"Error datos ingresados",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    NetworkSnackbar.showSnackbar(getContext(), getView());
                }

            }
        });

        buttonBorrar=view.findViewById(R.id.btn_borrar);
        buttonBorrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both fields and the list leaves validation failing until new names are
                // chosen.
                autoCompleteExamen.setText("");
                autoCompleteComuna.setText("");

                //se borra la comuna global para no volver a mostrar la busqueda anterior
                Utils.idcomunae=0;
                // linearLayout is assigned a few lines below, before any click can reach this
                // handler.
                linearLayout.removeAllViews();
            }
        });

        linearLayout= view.findViewById(R.id.list_container);
        scrollView=view.findViewById(R.id.scrollViewe);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                //el refresco por swipe solo se habilita con el scroll en la parte superior
                int scrollY = scrollView.getScrollY();
                if (scrollY == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        // si la variable global es diferente a 0 se supone que se realizo una busqueda.

        if(Utils.idcomunae!=0){
            // Restores the last search from the Utils fields with no service call. This local
            // helper is separate from the field and is closed at the end of the block.
            BDMasVida bdmasvida=new BDMasVida(getContext());
            SQLiteDatabase bd=bdmasvida.getReadableDatabase();
            if (bd != null) {
                Cursor c=bdmasvida.getNombreComuna(Utils.idcomunae);
                // The comuna id saved by the last search must still have a row, since the cursor
                // is read right after moveToFirst; the same holds for the exam arancel below.
                c.moveToFirst();
                autoCompleteComuna.setText(c.getString(0));
                c.close();

                c=bdmasvida.getExamen(Utils.idexamen);
                c.moveToFirst();
                // Built as arancel plus name so getBusqueda gives the same text the autocomplete
                // shows and validation matches.
                ExamenModel examenModel=new ExamenModel(Utils.idexamen,c.getString(0));
                c.close();
                autoCompleteExamen.setText(examenModel.getBusqueda());

                //Adaptador
                resultados=Utils.resultadoE;
                // Here the date header is added even when there are no results, while
                // getResultadoConsulta adds it only for a non-empty list.
                TextView fecha=new TextView(getContext());
                String aux="Fecha b\u00fasqueda: "+Utils.fechae;
                fecha.setText(aux);
                fecha.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                linearLayout.addView(fecha);

                if(resultados.size()>0){
                    resultadoConsultaAdapter=new ResultadoConsultaAdapterE(getContext(),resultados);
                    int adaptercount=resultadoConsultaAdapter.getCount();
                    // Each row is made by the adapter with no recycled view and no parent and
                    // added directly, so every result is inflated at once inside the ScrollView.
                    for(int i=0;i<adaptercount;i++){
                        View item=  resultadoConsultaAdapter.getView(i,null, null);
                        linearLayout.addView(item);

                    }
                }else{//si no hay resultados se muestra un cuadro de texto indicandolo
                    TextView textView=new TextView(getContext());
                    textView.setText(getResources().getString(R.string.busqueda));
                    textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    linearLayout.addView(textView);
                }


            }
            bdmasvida.close();

        }


    }


    //evento cuando el usuario hace swipe
    @Override
    public void onRefresh() {

        // A swipe re-downloads only the exam catalogue. descargar stays false, so the spinner is
        // shown instead of the dialog, and both download handlers stop it.
        if(online){
            swipeRefreshLayout.setRefreshing(true);
            //obteniendo nuevamente los examenes
            descargarExamenes();
        }else{
            swipeRefreshLayout.setRefreshing(false);
            NetworkSnackbar.showSnackbar(getContext(), getView());
        }


    }


    /**
     * Posts the catalogue request with tew_codigo 1. On a 200 response it parses the XML through
     * ExamenRepository, replaces every row of the exam table, stamps the download time and reloads
     * the autocomplete. Any exception goes through onFailure.
     */
    public void descargarExamenes(){

        if(descargar){
            progressDialogEspera.showMessage();
            System.out.println("muestra dialogo");
        }
        RequestParams parametros = new RequestParams();
        parametros.put("clave","YOUR_SERVICE_KEY");
        parametros.put("tew_codigo",1);
        MasVidaSoapClient.post("https://servicios.example/ws_bonoweb/servicios.asmx","/ws_Consultar_PrestacionesTipoExamen",parametros,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // A non-200 status reaching onSuccess skips all of the steps below.
                if(statusCode==200){
                    try{
                        String resultado=new String(responseBody);
                        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                        XmlPullParser myparser=parserFactory.newPullParser();
                        myparser.setInput(new StringReader(resultado));

                        ArrayList<ExamenModel> descargados=ExamenRepository.loadMany(myparser);
                        // The table is emptied only after parsing succeeded, so a malformed
                        // response keeps the old rows. A failing insert can leave the table partly
                        // filled, but the time is not stamped, so the next check retries.
                        bdmasvida.truncateExamen();
                        int largo=descargados.size();
                        for(int i=0;i<largo;i++){
                            // Single quotes in names are doubled, as in SQL string literals; for
                            // example l'eau becomes l''eau.
                            bdmasvida.setExamen(descargados.get(i).getArancel(),descargados.get(i).getNombre().replace("'","''"));
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        //sin actualizar la hora de la tabla, para volver a descargarlos
                        onFailure(statusCode,headers,responseBody,e);
                        return;
                    }
                    //se actualiza la hora de la tabla
                    Utils.setFecha("EXAMEN",getContext());
                    //cargando datos de la tabla examen
                    cargarExamenes();
                    swipeRefreshLayout.setRefreshing(false);
                    if(descargar){
                        progressDialogEspera.dismissMessage();
                        System.out.println("cierra dialogo");
                    }
                    descargar=false;

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                swipeRefreshLayout.setRefreshing(false);
                //se observa si hay examenes disponibles
                cargarExamenes();
                if(descargar){
                    progressDialogEspera.dismissMessage();
                    System.out.println("cierradialogo");
                }
                descargar=false;
                Toast.makeText(getContext(),"Error al obtener examenes",Toast.LENGTH_SHORT).show();
            }


        });


    }

    //carga la autocomplete comuna desde la bd SQLite
    public void cargarComunas(){

        // Cleared first so that repeated calls do not duplicate entries. The cursor columns are
        // read as id, name and region id.
        comunas.clear();
        BDMasVida bdmasvida=new BDMasVida(getContext());
        SQLiteDatabase bd=bdmasvida.getReadableDatabase();
        if (bd != null) {
            Cursor c=bdmasvida.listarComunasAll();
            if (c.moveToFirst()) {
                do {//se crea el objeto de la comuna y la comuna_region
                    comunas.add(new ComunasModel(c.getInt(0),c.getString(1),c.getInt(2)));
                } while (c.moveToNext());
            }

            c.close();
        }
        bdmasvida.close();

        comunaAutoCompleteAdapter=new ComunaAutoCompleteAdapter(getContext(),R.layout.fragment_cotizador_cm,R.id.accomuna,comunas);
        autoCompleteComuna.setAdapter(comunaAutoCompleteAdapter);
        // When the field loses focus, the text must equal a comuna name exactly, with case counted
        // by compareTo; a match sets idcomuna. Otherwise the text is cleared, so typing "santiago"
        // when the list has "Santiago" empties the field.
        autoCompleteComuna.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean found=false;
                if (!hasFocus) {
                    String string = autoCompleteComuna.getText().toString();
                    for(int i=0;i<comunas.size();i++){
                        String temp=comunas.get(i).getNombre();

                        if(string.compareTo(temp)==0) {
                            idcomuna=comunas.get(i).getId();
                            found=true;
                            break;
                        }
                    }
                    if(!found){//si no es encontrada se borra el texto
                        autoCompleteComuna.setText("");
                    }
                }
            }
        });

        // Enabled only after the adapter is set, so suggestions are available before typing
        // starts.
        autoCompleteComuna.setEnabled(true);
    }



    //valida que la comuna y el examen ingresados existan
    private boolean validationSuccess(){
        // Returns true only when the comuna text equals some comuna name and the exam text equals
        // some exam's getBusqueda text, both checked with case-sensitive compareTo. Each failure
        // shows its own toast. Comparing to "" with equalsIgnoreCase is just an emptiness test.
        boolean validation = false;
        boolean found=false;

        if(! autoCompleteComuna.getText().toString().equalsIgnoreCase("")) {
            String comuna = autoCompleteComuna.getText().toString();

            for(int i = 0; i<comunas.size(); i++){

                String nombre = comunas.get(i).getNombre();

                if(comuna.compareTo(nombre)==0){
                    found=true;
                    break;
                }
            }
            if(!found) {
                validation = false;
                Toast.makeText(getContext(),"Comuna incorrecta",Toast.LENGTH_SHORT).show();
            }else{
                // Reset so the exam search below starts without the comuna match.
                found=false;//se resetea la variable

                if(! autoCompleteExamen.getText().toString().equalsIgnoreCase("")) {
                    comuna = autoCompleteExamen.getText().toString();

                    for (int i = 0; i < examenes.size(); i++) {

                        String nombre = examenes.get(i).getBusqueda();

                        if (comuna.compareTo(nombre) == 0) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        validation = false;
                        Toast.makeText(getContext(), "Ex\u00e1men incorrecto", Toast.LENGTH_SHORT).show();
                    } else {
                        validation = true;
                    }

                }else{
                    Toast.makeText(getContext(),"Campo ex\u00e1men vac\u00edo",Toast.LENGTH_SHORT).show();
                }


            }

        }else{
            Toast.makeText(getContext(),"Campo comuna vac\u00edo",Toast.LENGTH_SHORT).show();
        }

        return validation;
    }

    /**
     * Expects validationSuccess to have passed; unmatched names leave the previous values in
     * place. The loops do not break, so if two entries share a name the last one wins. It finishes
     * by posting the search.
     */
    public void getParams(){

        String string = autoCompleteComuna.getText().toString();
        for(int i=0;i<comunas.size();i++){
            String temp=comunas.get(i).getNombre();

            if(string.compareTo(temp)==0) {
                idcomuna=comunas.get(i).getId();
                // The region comes from the chosen comuna's row, so both ids always describe the
                // same comuna.
                idregion=comunas.get(i).getRegionId();
            }
        }

        string= autoCompleteExamen.getText().toString();
        for(int i=0;i<examenes.size();i++){
            String temp=examenes.get(i).getBusqueda();

            if(string.compareTo(temp)==0) {
                arancelexamen =examenes.get(i).getArancel();
            }
        }

        getResultadoConsulta();
    }

    //carga la autocomplete examen desde la bd SQLite
    public void cargarExamenes(){
        //limpia el objeto para volver a llenarlo si es que hay nuevos datos
        examenes.clear();
        BDMasVida bdmasvida=new BDMasVida(getContext());
        SQLiteDatabase bd=bdmasvida.getReadableDatabase();
        if (bd != null) {
            Cursor c=bdmasvida.listarExamen();
            if (c.moveToFirst()) {
                do {
                    //se introduce la nueva tupla en el objeto
                    examenes.add(new ExamenModel(c.getString(0),c.getString(1)));
                } while (c.moveToNext());
            }

            c.close();
        }
        bdmasvida.close();

        examenAutoCompleteAdapter=new ExamenAutoCompleteAdapter(getContext(),R.layout.fragment_cotizador_e,R.id.acexamen,examenes);
        autoCompleteExamen.setAdapter(examenAutoCompleteAdapter);
        autoCompleteExamen.setEnabled(true);
    }

    /**
     * Clears the list, then posts the search with the resolved region, comuna and arancel plus the
     * RUT from Utils.getRut. A 200 response is parsed into ResultadoConsultaModel rows, drawn, and
     * saved in Utils as the last search.
     */
    public void getResultadoConsulta() {
        //si no se pone esta sentencia se mantienen los resultados anteriores
        linearLayout.removeAllViews();

        RequestParams parametros = new RequestParams();
        parametros.put("clave", "YOUR_SERVICE_KEY");
        parametros.put("id_region", idregion);
        parametros.put("id_sector", idcomuna);
        parametros.put("id_tipo_examen", 1);
        parametros.put("cotrut",Utils.getRut(getContext()));
        parametros.put("lista_examenes",arancelexamen);
        parametros.put("institucion","");
        parametros.put("pagina",1);
        // Only the first page, of up to 200 records, is requested.
        parametros.put("reg_x_pag",200);

        // The timeout is raised to 120000 ms for this call only. Both handlers set it back to the
        // library default, and the success path does so even for a non-200 status.
        MasVidaSoapClient.setTimeOut(120000);
        MasVidaSoapClient.post(getContext(),"https://servicios.example/ws_bonoweb/servicios.asmx", "/ws_resultado_examenes", parametros, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        String resultado = new String(responseBody);

                        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                        XmlPullParser myparser = parserFactory.newPullParser();

                        myparser.setInput(new StringReader(resultado));

                        // Replacing the field keeps later restores and the adapter working from
                        // the same list.
                        resultados = ResultadoExamenRepository.loadMany(myparser);

                        // Stopped only once parsing succeeded; on a parse error onFailure cancels
                        // it instead.
                        animation.cancel();
                        progressBar.setVisibility(View.INVISIBLE);


                        // Results and time are saved in Utils before drawing, so onViewCreated can
                        // rebuild this list on a recreated view.
                        Utils.setResultadoE(resultados);
                        Calendar cal=Calendar.getInstance();
                        Utils.fechae =dateFormat.format(cal.getTime());

                        //mostrando el resultado en la lista
                        if(resultados.size()>0){
                            TextView textView=new TextView(getContext());
                            String aux="Fecha b\u00fasqueda: "+Utils.fechae;
                            textView.setText(aux);
                            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            linearLayout.addView(textView);
                            resultadoConsultaAdapter=new ResultadoConsultaAdapterE(getContext(),resultados);
                            int adaptercount=resultadoConsultaAdapter.getCount();
                            for(int i=0;i<adaptercount;i++){
                                View item=  resultadoConsultaAdapter.getView(i,null, null);
                                linearLayout.addView(item);

                            }
                        }else{//si no hay resultados se muestra un cuadro de texto indicandolo
                            TextView textView=new TextView(getContext());
                            textView.setText(getResources().getString(R.string.busqueda));
                            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            linearLayout.addView(textView);
                        }
                        focusOnView();

                    } catch (Exception e) {
                        e.printStackTrace();
                        //la busqueda fallida no se guarda como la ultima
                        onFailure(statusCode, headers, responseBody, e);
                        return;
                    }

                }
                //Guardo las variables globales de la ultima busqueda del cotizador

                Utils.idcomunae=idcomuna;
                Utils.idexamen =arancelexamen;
                MasVidaSoapClient.setTimeOut(AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MasVidaSoapClient.setTimeOut(AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT);
                // The animation exists here because the search button creates it when it starts
                // the request.
                animation.cancel();
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(getContext(),"Int\u00e9ntelo nuevamente",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The scroll is posted to a Handler on the current thread's looper, so it runs after the newly
     * added rows are laid out and linearLayout.getTop is final.
     */
    private final void focusOnView(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, linearLayout.getTop());
            }
        });
    }

    /**
     * Unregisters the receiver from the latest view, cancels any pending requests through
     * MasVidaSoapClient and closes the helper opened in onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            //se detiene el BroadcastReceiver
            getContext().unregisterReceiver(receiver);
        }

        //se cancelan las solicitudes pendientes
            MasVidaSoapClient.cancelRequest();
            bdmasvida.close();

    }

    //Agrega los eventos NetworkStatusListener
    public void addNetworkStatusListener(NetworkStatusListener networkStatusListener) {
        receiver.addNetworkStatusListener(networkStatusListener);
    }

    //Borra los eventos NetworkStatusListener
    public void removeNetworkStatusListener(NetworkStatusListener networkStatusListener) {
        receiver.removeNetworkStatusListener(networkStatusListener);
    }
}
