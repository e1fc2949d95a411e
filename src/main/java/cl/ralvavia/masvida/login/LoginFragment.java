/*
 * Runs the sign-in screen: it reads a rut and a password, checks the rut's check digit when that
 * field loses focus, and on a login tap runs a chain of asynchronous steps. A background task
 * fetches a messaging token. obtener then posts the credentials, obtenerUsuario loads the holder's
 * data from XML, and obtenerExcedentes writes the surplus into the local USUARIO table before
 * opening MainActivity. Each step is started from the success callback of the one before it, and
 * they share state through static Utils fields and the "Preferencias" store. A connectivity
 * receiver sets the online flag that gates the login button.
 */
package cl.ralvavia.masvida.login;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.ayuda_login.AyudaLoginActivity;
import cl.ralvavia.masvida.base.BDMasVida;
import cl.ralvavia.masvida.base.MasVidaSoapClient;
import cl.ralvavia.masvida.base.NetworkReceiver;
import cl.ralvavia.masvida.base.NetworkSnackbar;
import cl.ralvavia.masvida.base.NetworkStatus;
import cl.ralvavia.masvida.base.NetworkStatusListener;
import cl.ralvavia.masvida.base.UsuarioRepository;
import cl.ralvavia.masvida.main.MainActivity;
import cl.ralvavia.masvida.utils.ProgressDialogEspera;
import cl.ralvavia.masvida.utils.Utils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Clase que contiene los componentes del Fragment "LoginFragment" donde
 * se genera el ingreso a la applicacion.
 */
public class LoginFragment extends Fragment {

    //Declaracion de las variables
    Button btn_ayuda, btn_login;
    /**
     * Bound in onCreateView and read by every request method, so those methods must not run before
     * the view exists.
     */
    EditText rut,pass;
    /**
     * Shown when a login starts; it is dismissed on every path that ends the chain, whether
     * success, wrong credentials or failure.
     */
    private ProgressDialogEspera progressDialogEspera;
    private NetworkReceiver receiver;
    /**
     * Starts false, so the login button only shows the snackbar until the receiver reports ONLINE
     * at least once.
     */
    private boolean online = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here rather than in a field initializer because the fragment needs a context
        // before it can be built.
        progressDialogEspera = new ProgressDialogEspera(getContext());

        RelativeLayout mRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_login, container, false);
        btn_login = mRelativeLayout.findViewById(R.id.btn_loguear);
        // Both buttons share one click handler, which picks its branch by the id passed in.
        callIntent(R.id.btn_loguear,btn_login);
        btn_ayuda = mRelativeLayout.findViewById(R.id.btn_ayuda);
        callIntent(R.id.btn_ayuda, btn_ayuda);
        rut = mRelativeLayout.findViewById(R.id.et_rut);
        pass = mRelativeLayout.findViewById(R.id.et_pass);

        // The inflated root is made to fill its parent and sit below the toolbar. The params are
        // applied further down, after the focus listener is attached.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);

        //Se valida el rut cuando el campo pierde el foco
        rut.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The blank check stops an empty field from being reported as a wrong rut every
                // time the user tabs past it.
                if (!hasFocus && !rut.getText().toString().trim().isEmpty()) {
                    validarRut();
                }
            }
        });
        mRelativeLayout.setLayoutParams(params);

        //Receiver para verificar el estado de la conexion durante el login
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkReceiver();
        // Registered against the context here and unregistered in onDestroy, so each created view
        // must be matched by a destroy.
        getContext().registerReceiver(receiver, filter);

        //Listener para definir el snackbar en caso de no tener conexion el usuario
        NetworkStatusListener networkStatusListener = new NetworkStatusListener() {
            @Override
            public void connectionChecked(NetworkStatus status) {
                // Only OFFLINE and ONLINE change the flag. Any other status leaves the previous
                // value in place.
                if(status == NetworkStatus.OFFLINE){
                    online = false;
                    Log.d("INFO", "OFFLINE");
                    NetworkSnackbar.showSnackbar(getContext(), getView());
                }else if(status == NetworkStatus.ONLINE) {
                    online = true;
                    NetworkSnackbar.hideSnackbar();
                }
            }
        };
        // This must run after receiver is assigned above, because addNetworkStatusListener
        // dereferences it.
        addNetworkStatusListener(networkStatusListener);
        return mRelativeLayout;
    }

    //Metodo para realizar la navegacion entre los activitys, donde se pasa como parametro el "id" del boton correspondiete
    public void callIntent(final int id, final Button btn){
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (id){
                    case R.id.btn_loguear:
                            // The connectivity check comes before the field check, so with no
                            // connection the user sees the snackbar even when fields are empty.
                            if(online){
                            if (validacionExitosa()){
                                progressDialogEspera.showMessage();
                                // Rotation is frozen while the requests are in flight so the
                                // activity is not recreated under the pending callbacks. Every end
                                // of the chain sets it back to SENDOR-driven orientation.
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                                registroTokenBackground(getContext());
                            }else {
                                Toast.makeText(getContext(),"Existen campos vacíos",Toast.LENGTH_SHORT).show();
                            }

                        }else{
                            NetworkSnackbar.showSnackbar(getContext(), getView());
                        }
                        break;
                    case R.id.btn_ayuda:
                        Intent newActivity = new Intent(getContext(),AyudaLoginActivity.class);
                        startActivity(newActivity);
                        break;
                }
            }
        });
    }

    //Validacion para verificar que los campos estan llenos
    private boolean validacionExitosa(){
        // There is no trimming, so a field holding only spaces counts as filled. Only truly empty
        // text fails.
        return !rut.getText().toString().equalsIgnoreCase("") && !pass.getText().toString().equalsIgnoreCase("");
    }

    //consumo web service para obtener todos los datos del usuario cuando el inicio de sesion es exitoso
    public void obtenerUsuario(){
        RequestParams parametros = new RequestParams();
        parametros.put("clave", "CLAVE_SERVICIO");
        // Utils.rut was set by obtener to the parsed form, so this call depends on obtener having
        // run first.
        parametros.put("rut",Utils.rut);
        String servicio = "/ws_Consultar_Titular";
        String link = "https://servicios.example/ws_bonoweb/servicios.asmx";
        MasVidaSoapClient.post(link, servicio, parametros, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        String resultado = new String(responseBody);
                        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                        XmlPullParser myparser = parserFactory.newPullParser();
                        myparser.setInput(new StringReader(resultado));
                        // The parser is handed over unstarted. loadUser consumes it and stores the
                        // user with the given context.
                        UsuarioRepository.loadUser(myparser, getContext());
                        // Started only after loadUser returns without throwing, so the surplus
                        // update targets a user that has just been loaded.
                        obtenerExcedentes();
                        Utils.poblarSucursales(getContext());

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse error is sent into the same failure path as a network error, so
                        // both end with the stored session wiped and the login screen restarted.
                        onFailure(statusCode, headers, responseBody, e);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getContext(), "No se pudo establecer conexión con el servidor", Toast.LENGTH_SHORT).show();

                // Clearing the whole "Preferencias" file drops the rut and claveWS saved by
                // obtener, so no partial session survives a failed load.
                SharedPreferences settings = getContext().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                editor.commit();
                progressDialogEspera.dismissMessage();
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                Intent intent = new Intent(getContext(), LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK starts LoginActivity as a fresh task,
                // finishing whatever activities were on the stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);

            }
        });
    }

    //Metodo para poder ejecutar en el momento del login en segundo plano el registro del token y ejecutar en consumo web service
    public void registroTokenBackground(Context context){
        final Context c = context;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Stays empty if token retrieval throws, and the login request is still sent with
                // that empty token.
                String msg = "";
                try {
                    InstanceID instanceID = InstanceID.getInstance(c);
                    // getToken blocks on the network, which is why it runs in doInBackground and
                    // not on the main thread.
                    String registrationToken = instanceID.getToken("SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                    System.out.println("Obtiene token");
                    msg = registrationToken;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                System.out.println("Terminó obtención token");
                // onPostExecute runs on the main thread, so obtener can read the EditText fields
                // and start the next request safely from here.
                obtener(msg);
            }
        }.execute();
    }

    //Obtener la clave de WS por el consumo del web service de inicio de sesion
    public void obtener(String token){
        RequestParams parametros = new RequestParams();
        // Two forms of the rut are kept. Utils.rut holds the parseRut result used by later calls,
        // while the request below sends the raw upper-cased text.
        Utils.rut = Utils.parseRut(rut.getText().toString().toUpperCase());
        Utils.psw = pass.getText().toString();
        parametros.put("rut",rut.getText().toString().toUpperCase());
        parametros.put("pass",Utils.psw);
        parametros.put("token",token);
        parametros.put("os","android");
        parametros.put("version",getResources().getString(R.string.version));
        String servicio = "/inicioSesion";
        String link = "https://notificaciones.example/AppMovil/ws_notificaciones.asmx";
        MasVidaSoapClient.post(link, servicio, parametros, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode == 200) {
                    String resultado = new String(responseBody);

                    try {
                        JSONArray jsonArray = new JSONArray(resultado);
                        // Only the first array element is read. A missing element or missing key
                        // throws and goes to onFailure.
                        JSONObject respuesta = jsonArray.getJSONObject(0);
                        int cod = respuesta.getInt("cod");
                        // A cod of 0 means the credentials were accepted. Any other value is
                        // reported as a wrong rut or password, with no retry.
                        if(cod == 0) {
                            JSONObject sesion = respuesta.getJSONObject("data");
                            String clavews = sesion.getString("claveWS");
                            Utils.claveWS = clavews;
                            String perfil = sesion.getString("perfil");
                            Utils.perfil = perfil;
                            // The user fetch is started before the preferences below are written.
                            // Both claveWS and perfil are already in Utils at this point.
                            obtenerUsuario();

                            // rut and claveWS are saved only after a successful login, and the
                            // failure handlers in the later steps clear them again.
                            SharedPreferences settings = getActivity().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("rut", Utils.rut);
                            editor.putString("claveWS", Utils.claveWS);
                            editor.commit();

                        }else {
                            progressDialogEspera.dismissMessage();
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            Toast.makeText(getContext(), "Rut o contraseña incorrecto", Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        // A malformed response gets the same dismiss, orientation reset and toast
                        // as a network failure. Unlike the later steps, it does not clear
                        // preferences or restart the activity.
                        onFailure(statusCode, headers, responseBody, e);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialogEspera.dismissMessage();
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                Toast.makeText(getContext(), "No se pudo establecer conexión con el servidor", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Metodo para obtener excedente del usuario que inicio sesion
    public void obtenerExcedentes(){
        RequestParams parametros = new RequestParams();
        // The claveWS comes from Utils.getClaveWS with a context, unlike the rut, which is read
        // straight from the static field.
        parametros.put("claveWS",Utils.getClaveWS(getContext()));
        parametros.put("rut",Utils.rut);
        String servicio = "/getExcedentes";
        String link = "https://notificaciones.example/AppMovil/ws_notificaciones.asmx";
        MasVidaSoapClient.post(link, servicio, parametros, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode == 200) {
                    String resultado = new String(responseBody);
                    // The helper is opened for each response and closed after the try block,
                    // whichever way the parse ends.
                    BDMasVida bdmasvida = new BDMasVida(getContext());
                    SQLiteDatabase bd = bdmasvida.getReadableDatabase();
                    try {
                        JSONArray jsonArray = new JSONArray(resultado);
                        JSONObject exc = jsonArray.getJSONObject(0);
                        ContentValues data = new ContentValues();
                        // Utils.isNull is applied to the raw "excedente" string before it is
                        // stored.
                        data.put("EXCEDENTE",Utils.isNull(exc.getString("excedente")));
                        // Matches the row by the parsed rut. If no row has that value, no row
                        // changes and the flow still goes on to MainActivity.
                        bd.update("USUARIO",data,"RUT = ?",new String[]{Utils.rut});
                        // Utils.nombre is read here, after loadUser has run earlier in the chain.
                        Toast.makeText(getContext(),Utils.nombre+" bienvenido(a) a nuestro Portal",Toast.LENGTH_LONG).show();
                        progressDialogEspera.dismissMessage();
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        Intent newActivity = new Intent(getContext(),MainActivity.class);
                        getContext().startActivity(newActivity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Only JSONException is caught here, and it reuses the failure path that
                        // clears preferences and restarts LoginActivity.
                        onFailure(statusCode, headers, responseBody, e);
                    }
                    bdmasvida.close();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getContext(), "Error al Obtener Excedentes", Toast.LENGTH_SHORT).show();

                SharedPreferences settings = getContext().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                editor.commit();
                progressDialogEspera.dismissMessage();
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
            }
        });
    }

    //Validar el rut una vez que se ingreso en el formulario de inicio de sesion
    private void validarRut(){
        // The text is reduced to digits, with K mapped to 0, before checking. For example,
        // "12.345.678-5" becomes the digits 1,2,3,4,5,6,7,8,5.
        int[] rut = obtenerDigitos(limpiarCampoRut(this.rut.getText().toString()));
        //Sin digitos no hay rut que validar
        if(rut.length == 0){
            Toast.makeText(getContext(), "Rut incorrecto", Toast.LENGTH_LONG).show();
            this.rut.setText("");
            return;
        }
        int suma = 0;
        // The last digit is skipped as the check digit, and the rest are weighted 2 to 7 from
        // right to left, cycling. For 12345678-5 this gives 8*2+7*3+6*4+5*5+4*6+3*7+2*2+1*3, which
        // is 138.
        for (int i = rut.length - 2, j = 2; i >= 0; i--, j++) {
            if(j == 8)
                j = 2;
            suma += rut[i] * j;
        }
        suma %= 11;
        // The result ends up in the range 1 to 11. For 138, 138 % 11 is 6 and 11 - 6 is 5, which
        // matches the final 5, so that rut passes.
        suma = 11 - suma;
        // Because K was turned into 0, a final 0 is accepted whenever the computed value is 10 or
        // 11. A single digit skips the loop and gives 11, so only "0" or "K" passes alone.
        if((suma == 10 || suma == 11) && rut[rut.length - 1] == 0)
            return;
        if(rut[rut.length - 1] == suma)
            return;
        Toast.makeText(getContext(), "Rut incorrecto", Toast.LENGTH_LONG).show();
        this.rut.setText("");
    }

    //Metodo para convertir cada digito del texto en un arreglo de enteros
    private int[] obtenerDigitos(String x){
        // The array has one slot per character, so an empty string gives a zero-length array,
        // which validarRut handles first.
        int[] vector = new int[x.length()];
        for(int i=0;i<x.length();i++){
            // Parsing each character cannot fail here, because limpiarCampoRut leaves only decimal
            // digits.
            vector[i] = Integer.parseInt(String.valueOf(x.charAt(i)));
        }
        return vector;
    }

    //Metodo para poder limpiar el rut ingresado por el usuario (la K o k se reemplaza por 0)
    private String limpiarCampoRut(String rut){
        String aux = "";
        for(int i = 0; i < rut.length(); i++){
            // Dots, dashes, spaces and any other characters are simply dropped. "12.345.678-k"
            // becomes "123456780".
            if(rut.charAt(i) == 'K' || rut.charAt(i) == 'k'){
                aux += "0";
            }else if(Character.isDigit(rut.charAt(i))) {
                aux += rut.charAt(i);
            }
        }

        return aux;
    }

    //Metodo para limpiar los campos del formulario al volver al fragment
    @Override
    public void onResume() {
        // The fields are wiped on every resume, including a return from the help screen, so no
        // password remains visible after leaving the fragment.
        rut.setText("");
        pass.setText("");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver != null) {
            // getContext() must still be non-null here, because the receiver was registered on
            // that same context in onCreateView.
            getContext().unregisterReceiver(receiver);
        }
    }

    public void addNetworkStatusListener(NetworkStatusListener networkStatusListener) {
        // This forwards to the receiver, so it works only after onCreateView has created it.
        receiver.addNetworkStatusListener(networkStatusListener);
    }

    public void removeNetworkStatusListener(NetworkStatusListener networkStatusListener) {
        // This is the counterpart of addNetworkStatusListener. Nothing in this fragment calls it,
        // so the listener stays attached until the receiver is unregistered.
        receiver.removeNetworkStatusListener(networkStatusListener);
    }
}
