/*
 * Lists the user's latest providers from a local SQLite table and refreshes that table from a web
 * service. When the activity is created it registers a connectivity receiver whose listener keeps
 * an online flag and shows or hides a snackbar. The first load downloads only when there is
 * internet and Utils.debeActualizar says the data is stale; otherwise it reads cached rows. A
 * download posts the key and rut, parses a JSON array, and inside one transaction truncates and
 * refills the table. It then stamps the update time and reloads the list from the database.
 * Pull-to-refresh downloads only while the online flag is set and is enabled only when the list is
 * scrolled to its top.
 */
package cl.ralvavia.masvida.prestadores;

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
import cl.ralvavia.masvida.utils.PrestacionesAdapter;
import cl.ralvavia.masvida.utils.PrestacionesModel;
import cl.ralvavia.masvida.utils.ProgressDialogEspera;
import cl.ralvavia.masvida.utils.Utils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UltimosPrestadoresFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PrestacionesAdapter prestacionesAdapter;
    /**
     * A single list shared with the adapter; cargarPrestaciones clears and refills it in place,
     * then hands it back through swapPrestadores.
     */
    private ArrayList<PrestacionesModel> prestaciones = new ArrayList<>();

    private BDMasVida bdmasvida;
    /**
     * Used only as a non-null gate in cargarPrestaciones; queries themselves go through bdmasvida.
     */
    private SQLiteDatabase bd;

    private NetworkReceiver receiver;

    private NetworkStatusListener networkStatusListener;

    /**
     * Until the listener reports ONLINE, onRefresh treats the fragment as offline and only shows
     * the snackbar.
     */
    private boolean online = false;

    private ProgressDialogEspera progressDialogEspera;
    /**
     * Set only for the automatic download in onActivityCreated, so that download shows the
     * blocking dialog. Both response paths reset it, so later pull-to-refresh downloads show only
     * the spinner.
     */
    private boolean descargar = false;

    public UltimosPrestadoresFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View mRelativeLayout = inflater.inflate(R.layout.fragment_ultimos_prestadores, container, false);

        /* COLOCAR EL LAYOUT BAJO LA TOOLBAR */
        RelativeLayout.LayoutParams layout_description = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout_description.addRule(RelativeLayout.BELOW, R.id.toolbar);
        mRelativeLayout.setLayoutParams(layout_description);

        return mRelativeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here rather than in the constructor because getContext is available only once the
        // fragment is attached.
        progressDialogEspera = new ProgressDialogEspera(getContext());

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Una vista recreada vuelve a pasar por aquí: se anula antes el registro anterior
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
        receiver = new NetworkReceiver();
        // Registered here and unregistered in onDestroy (or above, when the view is recreated);
        // the two must stay paired or the context keeps a leaked receiver.
        getContext().registerReceiver(receiver, filter);

        networkStatusListener = new NetworkStatusListener() {
            @Override
            public void connectionChecked(NetworkStatus status) {

                if (status == NetworkStatus.OFFLINE) {

                    online = false;

                    Log.d("INFO", "OFFLINE");

                    NetworkSnackbar.showSnackbar(getContext(), getView());

                } else if (status == NetworkStatus.ONLINE) {

                    online = true;

                    NetworkSnackbar.hideSnackbar();
                }
            }
        };
        // Must follow the receiver's creation, since addNetworkStatusListener dereferences
        // receiver.
        addNetworkStatusListener(networkStatusListener);

        bdmasvida = new BDMasVida(this.getContext());
        // Opening the database here makes bd non-null, which cargarPrestaciones needs before it
        // reads any rows.
        bd = bdmasvida.getReadableDatabase();

        swipeRefreshLayout = getView().findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentLight, R.color.colorAccent, R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);

        listView = getView().findViewById(R.id.list_prestadores);
        listView.setEmptyView(getView().findViewById(android.R.id.empty));
        // Created before the first load because cargarPrestaciones and the response callbacks call
        // swapPrestadores on it; it is attached to the list just after.
        prestacionesAdapter = new PrestacionesAdapter(this.getContext(), prestaciones);

        // Three cases: online and stale starts a download with the dialog; online and fresh reads
        // cached rows; offline reads cached rows and shows the snackbar.
        if (receiver.tieneInternet(this.getContext())) {
            if (Utils.debeActualizar("PRESTACIONAFI", this.getContext())) {
                descargar = true;
                actualizar();
            }else{
                cargarPrestaciones();
            }
        } else {
            cargarPrestaciones();
            NetworkSnackbar.showSnackbar(this.getContext(), this.getView());
        }
        listView.setAdapter(prestacionesAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                boolean enable = false;
                // With no visible children, enable stays false and swipe-to-refresh is turned off
                // until a later scroll-state change at the top.
                if(listView != null && listView.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // Decides from the listener-maintained flag, not from a fresh tieneInternet check.
        if(online) {
            actualizar();
        }else{
            swipeRefreshLayout.setRefreshing(false);
            NetworkSnackbar.showSnackbar(this.getContext(), this.getView());
        }
    }

    /**
     * Rebuilds the list from the table: clears it, copies each cursor row, and swaps it into the
     * adapter. Zero rows, or a null bd, leave the list empty so the empty view shows.
     */
    public void cargarPrestaciones() {

        prestaciones.clear();

        if (bd != null) {
            Cursor c = bdmasvida.listarPrestadores();

            //Nos aseguramos de que existe al menos un registro
            if (c.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros
                do {
                    // Column indexes 0 to 4 must follow the order in which listarPrestadores
                    // selects them and the order of the model constructor's parameters.
                    prestaciones.add(new PrestacionesModel(c.getString(0), c.getString(1),c.getString(2), c.getString(3), c.getString(4)));
                } while (c.moveToNext());
            }

            c.close();
        }

        prestacionesAdapter.swapPrestadores(prestaciones);
    }

    public void actualizar() {
        // The spinner is cleared by onFailure and by the status-200 path of onSuccess.
        swipeRefreshLayout.setRefreshing(true);
        getPrestaciones();
    }

    public void getPrestaciones() {

        if (descargar) {
            progressDialogEspera.showMessage();
            System.out.println("muestra dialogo");
        }

        RequestParams parametros = new RequestParams();
        // Both values are sent as form parameters taken from Utils for the current context.
        parametros.put("claveWS", Utils.getClaveWS(this.getContext()));
        parametros.put("rut", Utils.getRut(this.getContext()));

        MasVidaSoapClient.post("https://wapp.portal-salud.example/AppMovil/ws_notificaciones.asmx", "/getPrestaciones", parametros, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // La pantalla ya se cerró: sin contexto no hay base ni aviso
                if (UltimosPrestadoresFragment.this.getContext() == null) {
                    return;
                }

                if (statusCode == 200) {
                    String resultado = new String(responseBody);

                    // The table is emptied only after the body parses as a JSON array, and in a
                    // transaction, so a missing field in any item leaves the old rows in place.
                    bdmasvida.getWritableDatabase().beginTransaction();
                    try {

                        // Parsing happens before the truncate, so an unreadable body fails before
                        // any row is deleted.
                        JSONArray prestacionesJ = new JSONArray(resultado);
                        bdmasvida.truncatePrestacion();
                        int largo = prestacionesJ.length();
                        for (int i = 0; i < largo; i++) {

                            // getString throws JSONException for a missing field, which leads to
                            // the catch and a rollback of every change so far.
                            JSONObject prestacion = prestacionesJ.getJSONObject(i);
                            bdmasvida.setPrestaciones(prestacion.getString("fecha"), prestacion.getString("beneficiario"), prestacion.getString("prestador"), prestacion.getString("especialidades"), prestacion.getString("direccion"));

                        }
                        bdmasvida.getWritableDatabase().setTransactionSuccessful();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Una respuesta que no se pudo leer es un error: se muestra como tal
                        bdmasvida.getWritableDatabase().endTransaction();
                        // Reusing onFailure runs the normal error path: spinner off, cached rows
                        // reloaded, dialog dismissed and an error toast.
                        onFailure(statusCode, headers, responseBody, e);
                        return;
                    }
                    bdmasvida.getWritableDatabase().endTransaction();

                    // Records the update under the same key that debeActualizar checks, which is
                    // what lets later loads skip the download.
                    Utils.setFecha("PRESTACIONAFI", UltimosPrestadoresFragment.this.getContext());

                    cargarPrestaciones();

                    swipeRefreshLayout.setRefreshing(false);

                    if (descargar) {
                        progressDialogEspera.dismissMessage();
                        System.out.println("cierra dialogo");
                    }
                    descargar = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Same detached-fragment guard as in onSuccess, before any view or context use.
                if (UltimosPrestadoresFragment.this.getContext() == null) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                // Reloads whatever the table still holds, so the list shows cached data after a
                // failed download.
                cargarPrestaciones();

                if (descargar) {
                    progressDialogEspera.dismissMessage();
                    System.out.println("cierradialogo");
                }
                descargar = false;

                Toast.makeText(UltimosPrestadoresFragment.this.getContext(), "Error al obtener prestaciones", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated; receiver is non-null only once it has
        // been registered there.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
        if (bdmasvida != null) {
            // Closing the helper also closes the readable database stored in bd.
            bdmasvida.close();
        }
    }

    /**
     * Requires receiver to exist, so it is valid only from onActivityCreated until destruction.
     */
    public void addNetworkStatusListener(NetworkStatusListener networkStatusListener) {
        receiver.addNetworkStatusListener(networkStatusListener);
    }

    public void removeNetworkStatusListener(NetworkStatusListener networkStatusListener) {
        receiver.removeNetworkStatusListener(networkStatusListener);
    }
}
