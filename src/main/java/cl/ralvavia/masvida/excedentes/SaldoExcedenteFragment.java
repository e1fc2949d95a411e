/*
 * Shows the user's surplus balance on a pull-to-refresh screen, reading it from the local SQLite
 * database and refreshing it from a web service. When the view is created, a connectivity
 * receiver's listener starts keeping the online flag and the offline snackbar in step. The
 * fragment then downloads the balance if connected and Utils.debeActualizar reports the USUARIO
 * data as due; otherwise it shows the stored value. A successful download writes the excedente
 * into the USUARIO row for the current rut, stamps the update time and redraws the label through
 * setTextView. The descargar flag limits the wait dialog to that first download.
 */
package cl.ralvavia.masvida.excedentes;

import android.content.ContentValues;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.BDMasVida;
import cl.ralvavia.masvida.base.MasVidaSoapClient;
import cl.ralvavia.masvida.base.NetworkReceiver;
import cl.ralvavia.masvida.base.NetworkSnackbar;
import cl.ralvavia.masvida.base.NetworkStatus;
import cl.ralvavia.masvida.base.NetworkStatusListener;
import cl.ralvavia.masvida.utils.ProgressDialogEspera;
import cl.ralvavia.masvida.utils.Utils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaldoExcedenteFragment extends Fragment  implements SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView textView;
    private NetworkStatusListener networkStatusListener;
    private NetworkReceiver receiver;
    /**
     * Starts false and changes only when the receiver reports a status, so a pull-to-refresh
     * before any report is handled as offline.
     */
    private boolean online = false;
    private ProgressDialogEspera progressDialogEspera;

    /** descargar en true indica la descarga inicial, durante la cual se muestra el dialogo de espera */
    private boolean descargar = false;


    public SaldoExcedenteFragment() {
        // Requires empty public constructor
    }


    /**
     * Gives the inflated layout full-size RelativeLayout params placed below the view with the
     * toolbar id, then returns it as the fragment's view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRelativeLayout = inflater.inflate(R.layout.fragment_saldo_excedentes, container, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        mRelativeLayout.setLayoutParams(params);

        return mRelativeLayout;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built here so that actualizar can show it during the first download and both response
        // callbacks can dismiss it.
        progressDialogEspera = new ProgressDialogEspera(getContext());

        swipeRefreshLayout = getView().findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentLight,
                R.color.colorAccent, R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The receiver stays registered on the context until onDestroy and reaches this fragment
        // only through the listener added below.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkReceiver();
        getContext().registerReceiver(receiver, filter);

        networkStatusListener = new NetworkStatusListener() {
            @Override
            public void connectionChecked(NetworkStatus status) {
                // A status that is neither OFFLINE nor ONLINE leaves the flag and the snackbar
                // untouched.
                if (status == NetworkStatus.OFFLINE){
                    online = false;
                    Log.d("INFO", "OFFLINE");
                    NetworkSnackbar.showSnackbar(getContext(),
                            SaldoExcedenteFragment.this.getView());
                }
                else if (status == NetworkStatus.ONLINE){
                    online = true;
                    NetworkSnackbar.hideSnackbar();
                }
            }
        };
        addNetworkStatusListener(networkStatusListener);

        // Looked up before the branch below because both actualizar and setTextView write to this
        // label.
        textView = getView().findViewById(R.id.saldo_excedentes);

        // Three cases: connected and due means a download with the wait dialog; connected but not
        // due shows the stored value; no connection shows the stored value plus the snackbar.
        if (receiver.tieneInternet(getContext())){
            if (Utils.debeActualizar("USUARIO", getContext())){
                descargar = true;
                actualizar();
            }else{
                setTextView();
            }
        }else{
            setTextView();
            NetworkSnackbar.showSnackbar(getContext(), getView());
        }



    }

    /**
     * Cambia el valor del saldo de excedentes con datos que consulta desde la Base de datos
     */
    public void setTextView(){
        // The database is opened only for the null check; the value itself comes from the first
        // row of the getExcedente cursor.
        BDMasVida bdmasvida = new BDMasVida(getContext());
        SQLiteDatabase bd = bdmasvida.getReadableDatabase();

        if (bd != null) {
            Cursor c = bdmasvida.getExcedente();

            //Nos aseguramos de que existe al menos un registro
            if (c.moveToFirst()) {

                String exc;
                // Example: a stored "150000" becomes "$ 150.000", a stored "-500" is raised to 0
                // and shows "$ 0", and a value that Utils.isNull turns into "" shows just "$ ".
                if (Utils.isNull(c.getString(0)).equals("")) {
                    exc = "";
                } else {
                    int valor = Integer.parseInt(c.getString(0));
                    if(valor < 0) valor = 0;

                    // Locale.GERMAN groups thousands with a dot.
                    exc = NumberFormat.getNumberInstance(Locale.GERMAN).format(valor);
                }

                String txt = "$ " + exc;
                textView.setText(txt);

            }
            // With no row the label keeps whatever text it had, which after actualizar is empty.
            c.close();
        }
        bdmasvida.close();
    }

    @Override
    public void onRefresh() {
        // Relies on the last receiver report, not a fresh check, so the spinner started by the
        // swipe has to be stopped here by hand.
        if (online){
            actualizar();
        } else{
            swipeRefreshLayout.setRefreshing(false);
            NetworkSnackbar.showSnackbar(getContext(), getView());
        }
    }

    /**
     * Clears the label and posts claveWS and rut to getExcedentes; the spinner and any dialog stay
     * up until one of the callbacks below ends them.
     */
    public void actualizar(){
        swipeRefreshLayout.setRefreshing(true);
        System.out.println("mostrar");
        if (descargar) {progressDialogEspera.showMessage(); System.out.println("muestra dialogo");}

        textView.setText("");

        RequestParams parametros = new RequestParams();
        parametros.put("claveWS", Utils.getClaveWS(getContext()));
        parametros.put("rut", Utils.getRut(getContext()));

        MasVidaSoapClient.post("https://wapp.masvida.cl/AppMovil/ws_notificaciones.asmx",
                "/getExcedentes", parametros, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //La pantalla ya se cerro
                if (getContext() == null) return;
                // Only a 200 response is parsed and stored; other success codes leave the screen
                // as it is.
                if(statusCode==200){

                    String resultado = new String(responseBody);

                    BDMasVida bdmasvida = new BDMasVida(getContext());
                    SQLiteDatabase bd = bdmasvida.getReadableDatabase();
                    try {
                        // Expects a JSON array whose first object has an "excedente" field; an
                        // empty array or a missing field throws JSONException and goes to the
                        // catch.
                        JSONArray jsonArray = new JSONArray(resultado);
                        JSONObject exc = jsonArray.getJSONObject(0);
                        ContentValues data = new ContentValues();
                        data.put("EXCEDENTE",exc.getString("excedente"));
                        // The row is matched by rut, so if no USUARIO row has it nothing is
                        // written and setTextView redraws the old value.
                        bd.update("USUARIO", data,"RUT = ?", new String[]{String.valueOf(Utils.getRut(getContext()))});

                        setTextView();

                        // Recording the refresh time is what lets Utils.debeActualizar skip the
                        // download the next time the screen opens.
                        Utils.setFecha("USUARIO", getContext());

                        swipeRefreshLayout.setRefreshing(false);
                        if (descargar) {progressDialogEspera.dismissMessage(); System.out.println("cierra dialogo");}
                        descargar = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Sends a parse error through onFailure so the spinner, dialog and flag
                        // are reset and the stored value is shown again.
                        onFailure(statusCode, headers, responseBody, e);
                    }
                    bdmasvida.close();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //La pantalla ya se cerro
                if (getContext() == null) return;
                // Ends the refresh and redraws from the database, so a failed download still shows
                // the last stored balance.
                swipeRefreshLayout.setRefreshing(false);
                setTextView();
                if (descargar) {progressDialogEspera.dismissMessage(); System.out.println("cierradialogo");}
                descargar = false;
                Toast.makeText(getContext(), "Error al Obtener Excedentes", Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if onViewCreated never ran, since that is where the receiver is created and
        // registered.
        if (receiver != null){
            getContext().unregisterReceiver(receiver);
        }
    }

    /**
     * Delegates to the receiver, so it must be called after onViewCreated has created it.
     */
    public void addNetworkStatusListener(NetworkStatusListener networkStatusListener){
        receiver.addNetworkStatusListener(networkStatusListener);
    }

    public void removeNetworkStatusListener(NetworkStatusListener networkStatusListener){
        receiver.removeNetworkStatusListener(networkStatusListener);
    }
}
