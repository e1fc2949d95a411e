/*
 * Shows the medical licences stored in the local base and refreshes them from the getLicencias web
 * service. onActivityCreated registers a connectivity receiver and opens the base. If online and
 * an update is due, it downloads at once behind a blocking wait dialog; otherwise it loads the
 * stored rows. A download replaces the licence and payment tables, records the update date and
 * reloads the list; a failure reloads the stored rows and shows a toast. Pull-to-refresh downloads
 * again only while the last broadcast reported a connection. onDestroy unregisters the receiver.
 */
package cl.ralvavia.masvida.licencias;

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
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.BDMasVida;
import cl.ralvavia.masvida.base.MasVidaSoapClient;
import cl.ralvavia.masvida.base.NetworkReceiver;
import cl.ralvavia.masvida.base.NetworkSnackbar;
import cl.ralvavia.masvida.base.NetworkStatus;
import cl.ralvavia.masvida.base.NetworkStatusListener;
import cl.ralvavia.masvida.utils.LicenciasAdapter;
import cl.ralvavia.masvida.utils.LicenciasModel;
import cl.ralvavia.masvida.utils.ProgressDialogEspera;
import cl.ralvavia.masvida.utils.Utils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lista las licencias medicas de la base local (cada fila con sus pagos) y las descarga del web
 * service cuando hay conexion y corresponde actualizar, o al deslizar hacia abajo.
 */
public class LicenciasFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LicenciasAdapter licenciasAdapter;
    private ArrayList<LicenciasModel> licencias = new ArrayList<>();

    private BDMasVida bdmasvida;
    private SQLiteDatabase bd;

    private NetworkReceiver receiver;

    private NetworkStatusListener networkStatusListener;

    /**
     * Set only by the connectivity listener, so it stays false until the first broadcast arrives,
     * even if the device is online.
     */
    private boolean online = false;

    private ProgressDialogEspera progressDialogEspera;
    /**
     * True only for the automatic download started from onActivityCreated. It decides whether the
     * wait dialog is shown and closed. Both the success and error paths set it back to false.
     */
    private boolean descargar = false;

    public LicenciasFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View mRelativeLayout = inflater.inflate(R.layout.fragment_licencias, container, false);

        /* COLOCAR EL LAYOUT BAJO LA TOOLBAR */
        RelativeLayout.LayoutParams layout_description = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout_description.addRule(RelativeLayout.BELOW, R.id.toolbar);
        mRelativeLayout.setLayoutParams(layout_description);

        return mRelativeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        progressDialogEspera = new ProgressDialogEspera(getContext());

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkReceiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        getContext().registerReceiver(receiver, filter);

        networkStatusListener = new NetworkStatusListener() {
            @Override
            public void connectionChecked(NetworkStatus status) {

                if (status == NetworkStatus.OFFLINE) {

                    online = false;

                    Log.d("INFO", "OFFLINE");

                    // getView may be null when the fragment has no view; showSnackbar then shows
                    // nothing.
                    NetworkSnackbar.showSnackbar(getContext(), getView());

                } else if (status == NetworkStatus.ONLINE) {

                    online = true;

                    NetworkSnackbar.hideSnackbar();
                }
            }
        };
        // Added right after registering. The receiver posts its notice to the main thread, so this
        // listener is already in place when the notice runs.
        addNetworkStatusListener(networkStatusListener);

        bdmasvida = new BDMasVida(this.getContext());
        bd = bdmasvida.getReadableDatabase();

        swipeRefreshLayout = getView().findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentLight, R.color.colorAccent, R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);

        listView = getView().findViewById(R.id.list_licencias);
        listView.setEmptyView(getView().findViewById(android.R.id.empty));
        licenciasAdapter = new LicenciasAdapter(this.getContext(), licencias);

        // The first decision asks the system directly instead of using online, which is still
        // false at this point.
        if (receiver.tieneInternet(this.getContext())) {
            // Downloads only when Utils.debeActualizar says the LICENCIA data is due; otherwise
            // the stored rows are shown without a request.
            if (Utils.debeActualizar("LICENCIA", this.getContext())) {
                descargar = true;
                actualizar();
            }else{
                cargarLicencias();
            }
        } else {
            cargarLicencias();
            // Offline at start, so the stored rows are shown together with the no-connection
            // notice.
            NetworkSnackbar.showSnackbar(this.getContext(), this.getView());
        }
        // The adapter holds the same licencias list that cargarLicencias and the download fill.
        listView.setAdapter(licenciasAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                boolean enable = false;
                if(listView != null && listView.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // Swipe-to-refresh is enabled only when the first row is fully at the top, so
                // scrolling back up inside the list is not taken as a refresh. With no rows, it is
                // disabled.
                swipeRefreshLayout.setEnabled(enable);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // Uses the last broadcast state; offline, the spinner stops at once and the notice is
        // shown.
        if(online) {
            actualizar();
        }else{
            swipeRefreshLayout.setRefreshing(false);
            NetworkSnackbar.showSnackbar(this.getContext(), this.getView());
        }
    }

    public void cargarLicencias() {

        // Refilled in place because the adapter was built on this same list.
        licencias.clear();

        if (bd != null) {
            Cursor c = bdmasvida.listarLicencias();

            //Nos aseguramos de que existe al menos un registro
            if (c.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros
                do {
                    // Columnas en el orden de listarLicencias: folio, inicio, fin, estado, fecha de
                    // pago, lugar
                    licencias.add(new LicenciasModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
                } while (c.moveToNext());
            }

            c.close();
        }

        // Passed to the adapter after every reload, including an empty one.
        licenciasAdapter.swapLicencias(licencias);
    }

    public void actualizar() {
        // The spinner shows for both the automatic and the pull-to-refresh download; the response
        // handlers stop it.
        swipeRefreshLayout.setRefreshing(true);
        getLicencias();
    }

    public void getLicencias() {

        if (descargar) {
            // Only the automatic first download blocks with the wait dialog; pull-to-refresh
            // relies on the swipe spinner.
            progressDialogEspera.showMessage();
            System.out.println("muestra dialogo");
        }

        RequestParams parametros = new RequestParams();
        parametros.put("claveWS", Utils.getClaveWS(this.getContext()));
        parametros.put("rut", Utils.getRut(this.getContext()));

        // The response is handled later in these callbacks, not in this method.
        MasVidaSoapClient.post("https://ws.example/AppMovil/ws_notificaciones.asmx", "/getLicencias", parametros, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Only a 200 response is parsed. The body is a JSON array of licences, each
                // holding a pagos array.
                if (statusCode == 200) {
                    String resultado = new String(responseBody);

                    try {

                        JSONArray licenciasJ = new JSONArray(resultado);
                        // Both tables are emptied only after the body parsed as an array, so a
                        // body that is not an array leaves the stored data as it was.
                        bdmasvida.truncateLicencia();
                        bdmasvida.truncatePagoLicencia();
                        int largo = licenciasJ.length();
                        for (int i = 0; i < largo; i++) {

                            JSONObject licencia = licenciasJ.getJSONObject(i);
                            String folio = licencia.getString("folio");
                            // Each payment row is stored with its licence's folio, which links it
                            // back to that licence.
                            bdmasvida.setLicencias(folio, licencia.getString("fechaInicio"), licencia.getString("fechaFin"), licencia.getString("estado"), licencia.getString("fechaPago"), licencia.getString("lugar"));

                            JSONArray pagosJ = licencia.getJSONArray("pagos");
                            int largoPagos = pagosJ.length();
                            for (int j = 0; j < largoPagos; j++) {
                                JSONObject pago = pagosJ.getJSONObject(j);
                                // A missing key, or a dias value that is not a number, throws
                                // JSONException, which ends in errorLicencias.
                                bdmasvida.setPagoLicencias(folio, pago.getString("periodo"), pago.getInt("dias"), pago.getString("liquidacion"), pago.getString("pago"), pago.getString("medio"));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorLicencias();
                        return;
                    }

                    // Saved only after the loop completed without a JSONException.
                    Utils.setFecha("LICENCIA", LicenciasFragment.this.getContext());

                    // Reloads from the base so the list shows exactly what was just stored.
                    cargarLicencias();

                    swipeRefreshLayout.setRefreshing(false);

                    if (descargar) {
                        progressDialogEspera.dismissMessage();
                        System.out.println("cierra dialogo");
                    }
                    // Reset after a successful download so that later refreshes do not show the
                    // dialog.
                    descargar = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and non-2xx statuses land here and fall back to the stored rows.
                errorLicencias();
            }
        });
    }

    /**
     * Sin respuesta valida: se muestran las licencias guardadas y un aviso.
     */
    private void errorLicencias() {
        // Stops the spinner and, for the automatic download, the wait dialog, so neither stays
        // open after a failure.
        swipeRefreshLayout.setRefreshing(false);
        cargarLicencias();

        if (descargar) {
            progressDialogEspera.dismissMessage();
            System.out.println("cierradialogo");
        }
        descargar = false;

        // The toast is shown both for a network failure and for a malformed response.
        Toast.makeText(LicenciasFragment.this.getContext(), "Error al obtener licencias", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Matches the registerReceiver call in onActivityCreated; the null check covers a
            // fragment destroyed before that method ran.
            getContext().unregisterReceiver(receiver);
        }
    }

    public void addNetworkStatusListener(NetworkStatusListener networkStatusListener) {
        // Delegates to the receiver, so it must be called after onActivityCreated creates the
        // receiver.
        receiver.addNetworkStatusListener(networkStatusListener);
    }

    public void removeNetworkStatusListener(NetworkStatusListener networkStatusListener) {
        receiver.removeNetworkStatusListener(networkStatusListener);
    }
}
