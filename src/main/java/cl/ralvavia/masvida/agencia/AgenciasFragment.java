/*
 * Shows regions as expandable groups with their communes as children, all read from the local
 * BDMasVida database. At startup, if the device is online and Utils reports that REGION or COMUNA
 * data is due, it runs two chained async posts: regions first, then communes. Each post replaces
 * its table, records its fetch time and rebuilds the list. Otherwise the list is built from the
 * database alone. A registered NetworkReceiver feeds connectivity changes that set the online flag
 * and show or hide an offline snackbar. Pull-to-refresh repeats the download only when that flag
 * is set, and tapping a commune opens AgenciasDetalleActivity with its id.
 */
package cl.ralvavia.masvida.agencia;

import android.content.Intent;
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
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.BDMasVida;
import cl.ralvavia.masvida.base.MasVidaSoapClient;
import cl.ralvavia.masvida.base.NetworkReceiver;
import cl.ralvavia.masvida.base.NetworkSnackbar;
import cl.ralvavia.masvida.base.NetworkStatus;
import cl.ralvavia.masvida.base.NetworkStatusListener;
import cl.ralvavia.masvida.utils.ComunasModel;
import cl.ralvavia.masvida.utils.ProgressDialogEspera;
import cl.ralvavia.masvida.utils.RegionesAdapter;
import cl.ralvavia.masvida.utils.RegionesModel;
import cl.ralvavia.masvida.utils.RegionesSorter;
import cl.ralvavia.masvida.utils.Utils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgenciasFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Groups shown by the adapter. The same list instance is refilled, re-sorted and handed to the
     * adapter again, and regComunas attaches each entry's communes.
     */
    private ArrayList<RegionesModel> regionesModel = new ArrayList<>();
    /**
     * Flat list of all communes, refilled by cargarComunas.
     */
    private ArrayList<ComunasModel> comunasModel = new ArrayList<>();
    private
    ComunasModel comuna;
    /**
     * Set only by the network listener, so it stays false until the receiver reports ONLINE.
     * onRefresh relies on it.
     */
    private boolean online = false;
    /**
     * True only for a download started at startup, so the blocking progress dialog is shown and
     * later dismissed. Pull-to-refresh leaves it false, so only the spinner shows.
     */
    private boolean descargar = false;

    private BDMasVida bdmasvida;
    /**
     * Opened here but used only as a non-null guard in the load methods, which query through
     * bdmasvida.
     */
    private SQLiteDatabase bd;
    private ExpandableListView listView;
    private RegionesAdapter regionesAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialogEspera progressDialogEspera;

    private NetworkReceiver receiver;

    private NetworkStatusListener networkStatusListener;


    /**
     * An empty public constructor lets the framework create the fragment reflectively, as
     * Fragment.instantiate does in the activities.
     */
    public AgenciasFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mRelativeLayout = inflater.inflate(R.layout.fragment_agencia, container, false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //Coloque debajo de la ToolBar
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        mRelativeLayout.setLayoutParams(params);

        return mRelativeLayout;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        progressDialogEspera = new ProgressDialogEspera(getContext());

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Una vista recreada vuelve a pasar por aquí: se anula antes el registro anterior
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
        receiver = new NetworkReceiver();
        // Registered here and unregistered in onDestroy (or above, when the view is recreated).
        // The listener added below receives its status callbacks.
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
        addNetworkStatusListener(networkStatusListener);

        bdmasvida = new BDMasVida(getContext());
        bd = bdmasvida.getReadableDatabase();

        regionesAdapter = new RegionesAdapter(getContext(), regionesModel);
        listView = getView().findViewById(R.id.exp_listview);
        listView.setEmptyView(getView().findViewById(android.R.id.empty));
        swipeRefreshLayout = getView().findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentLight,
                R.color.colorAccent,
                R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The online flag is set asynchronously by the listener, so the startup decision checks
        // connectivity directly.
        if (receiver.tieneInternet(getContext())){
            boolean reg = Utils.debeActualizar("REGION", getContext());
            boolean com = Utils.debeActualizar("COMUNA", getContext());
            // Either stale table triggers the whole chain, because a successful region download
            // always continues into poblarComunas.
            if (reg || com) {
                descargar = true;
                actualizar();
            } else {
                cargarRegiones();
                cargarComunas();
                regComunas();
            }
            // Branch data is refreshed on its own and is not awaited before the list is shown.
            if (Utils.debeActualizar("SUCURSAL", getContext())) {
                Utils.poblarSucursales(getContext());
            }
        }else{
            cargarRegiones();
            cargarComunas();
            regComunas();
            NetworkSnackbar.showSnackbar(getContext(), getView());
        }

        // The adapter already holds regionesModel, so async downloads that finish later update it
        // through swapRegiones.
        listView.setAdapter(regionesAdapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent,
                                        View v, final int groupPosition, final int childPosition, long id) {
                // The child is a ComunasModel that regComunas built with only an id and a name.
                comuna = (ComunasModel) regionesAdapter.getChild(groupPosition, childPosition);

                Intent newActivity = new Intent(getActivity(), AgenciasDetalleActivity.class);
                newActivity.putExtra("comuna", comuna.getId());
                startActivity(newActivity);

                // Returning false reports the click as not handled, after the activity has already
                // been started.
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pull-to-refresh is enabled only when the first row sits exactly at the top, so
                // scrolling up inside the list is not taken as a refresh gesture. An empty list
                // keeps it disabled.
                boolean enable = false;
                if (listView != null && listView.getChildCount() > 0) {
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Posts the service key to getRegiones. Only on HTTP 200 is the reply parsed as a JSON array
     * of {id, nombre, simbolo, orden}, written to the database, stamped as REGION, reloaded, and
     * then followed by poblarComunas. On that path poblarComunas closes the spinner and dialog,
     * and onFailure closes them otherwise.
     */
    public void poblarRegiones() {
        System.out.println("mostrar");
        if (descargar) {
            progressDialogEspera.showMessage();
            System.out.println("muestra dialogo");
        }
        RequestParams parametros = new RequestParams();
        parametros.put("claveWS", Utils.getClaveWS(getContext()));
        MasVidaSoapClient.post("https://ws.example/AppMovil/ws_notificaciones.asmx", "/getRegiones", parametros,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                        // La pantalla ya se cerró: sin contexto no hay base ni aviso
                        if (getContext() == null) {
                            return;
                        }
                        if (statusCode == 200) {
                            String resultado = new String(responseBody);
                            BDMasVida base = new BDMasVida(getContext());
                            // En una transacción, para que una entrada sin un campo no deje la
                            // tabla vaciada a medias
                            base.getWritableDatabase().beginTransaction();
                            try {
                                JSONArray regiones = new JSONArray(resultado);
                                // The table is emptied only after the whole body parsed as an
                                // array, so a reply that is not an array leaves the old rows in
                                // place.
                                base.truncateRegiones();
                                int largo = regiones.length();
                                for (int i = 0; i < largo; i++) {
                                    JSONObject region = regiones.getJSONObject(i);
                                    base.setRegiones(
                                            region.getInt("id"),
                                            region.getString("nombre"),
                                            region.getString("simbolo"),
                                            region.getInt("orden")
                                    );
                                }
                                base.getWritableDatabase().setTransactionSuccessful();
                                base.getWritableDatabase().endTransaction();
                                // Stamped before communes are fetched, so a later commune failure
                                // still leaves REGION marked as current.
                                Utils.setFecha("REGION", getContext());
                                cargarRegiones();
                                poblarComunas();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                base.getWritableDatabase().endTransaction();
                                onFailure(statusCode, headers, responseBody, e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                        if (getContext() == null) {
                            return;
                        }
                        // Falls back to the regions already stored in the database, with
                        // their communes attached again.
                        swipeRefreshLayout.setRefreshing(false);
                        cargarRegiones();
                        regComunas();
                        if (descargar) {
                            progressDialogEspera.dismissMessage();
                            System.out.println("cierra dialogo");
                        }
                        // Cleared so that later refreshes show only the spinner and not the
                        // dialog.
                        descargar = false;
                        Toast.makeText(getContext(), "Error al obtener regiones", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Shows the spinner first, then starts the region-then-commune chain.
     */
    public void actualizar() {
        swipeRefreshLayout.setRefreshing(true);
        poblarRegiones();
    }

    /**
     * Rebuilds regionesModel in place from the regions table, sorts it with RegionesSorter and
     * pushes it to the adapter. Because new RegionesModel objects replace the old ones, communes
     * attached earlier are lost until regComunas runs again.
     */
    public void cargarRegiones() {
        regionesModel.clear();
        // When bd is null the list stays empty, and that empty list is still sorted and pushed to
        // the adapter.
        if (bd != null) {
            Cursor c = bdmasvida.listarRegiones();
            if (c.moveToFirst()) {
                do {
                    // Columns are read by position, so their order must match what listarRegiones
                    // returns.
                    regionesModel.add(new RegionesModel(
                            c.getInt(0),
                            c.getString(1),
                            c.getString(2),
                            c.getInt(3)
                    ));
                } while (c.moveToNext());
            }
            c.close();
        }
        // Sorting happens after every reload, so display order does not depend on database row
        // order.
        Collections.sort(regionesModel, new RegionesSorter());
        regionesAdapter.swapRegiones(regionesModel);

    }

    /**
     * Posts the service key to getComunas. On HTTP 200 it replaces the commune table with the
     * reply's {id, nombre, region} entries, stamps COMUNA, reloads, re-attaches communes to
     * regions, and ends the spinner and dialog that poblarRegiones started.
     */
    public void poblarComunas() {
        RequestParams parametros = new RequestParams();
        parametros.put("claveWS", Utils.getClaveWS(getContext()));
        MasVidaSoapClient.post("https://ws.example/AppMovil/ws_notificaciones.asmx", "/getComunas", parametros,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                        // La pantalla ya se cerró: sin contexto no hay base ni aviso
                        if (getContext() == null) {
                            return;
                        }
                        if (statusCode == 200) {
                            String resultado = new String(responseBody);
                            BDMasVida base = new BDMasVida(getContext());
                            // En una transacción, para que una entrada sin un campo no deje la
                            // tabla vaciada a medias
                            base.getWritableDatabase().beginTransaction();
                            try {
                                JSONArray comunasJ = new JSONArray(resultado);
                                // An empty array still truncates the table below, so this toast
                                // warns that every commune is being cleared.
                                if (comunasJ.length() < 1) {
                                    Toast.makeText(getContext(), "Json comuna vacío", Toast.LENGTH_SHORT).show();
                                }
                                base.truncateComunas();
                                int largo = comunasJ.length();
                                for (int i = 0; i < largo; i++) {
                                    JSONObject comuna = comunasJ.getJSONObject(i);
                                    base.setComunas(
                                            comuna.getInt("id"),
                                            comuna.getString("nombre"),
                                            comuna.getInt("region")
                                    );
                                }
                                base.getWritableDatabase().setTransactionSuccessful();
                                base.getWritableDatabase().endTransaction();
                                Utils.setFecha("COMUNA", getContext());
                                cargarComunas();
                                regComunas();
                                // This is where the full download chain ends on success: spinner
                                // stopped, dialog closed, flag reset.
                                swipeRefreshLayout.setRefreshing(false);
                                if (descargar) {
                                    progressDialogEspera.dismissMessage();
                                    System.out.println("cierra dialogo");
                                }
                                descargar = false;

                            } catch (JSONException e) {
                                e.printStackTrace();
                                base.getWritableDatabase().endTransaction();
                                onFailure(statusCode, headers, responseBody, e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                        if (getContext() == null) {
                            return;
                        }
                        // Falls back to the stored communes and attaches them to the regions
                        // currently loaded.
                        swipeRefreshLayout.setRefreshing(false);
                        cargarComunas();
                        regComunas();
                        if (descargar) {
                            progressDialogEspera.dismissMessage();
                            System.out.println("cierra dialogo");
                        }
                        descargar = false;
                        Toast.makeText(getContext(), "Error al obtener comunas", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Refills the flat list from the communes table, reading by position: id, name, region.
     */
    public void cargarComunas() {
        comunasModel.clear();
        if (bd != null) {
            Cursor c = bdmasvida.listarComunas();
            if (c.moveToFirst()) {
                do {
                    // The three-argument constructor keeps the region id, unlike the two-argument
                    // one used in regComunas.
                    comunasModel.add(new ComunasModel(
                            c.getInt(0),
                            c.getString(1),
                            c.getInt(2)
                    ));
                } while (c.moveToNext());
            }
            c.close();
        }
    }

    /**
     * Must run after cargarRegiones, because it attaches children to the current regionesModel
     * objects. It runs one query per region, so three regions mean three cursors.
     */
    public void regComunas() {
        BDMasVida base = new BDMasVida(getContext());
        for (RegionesModel region : regionesModel) {
            ArrayList<ComunasModel> com = new ArrayList<>();
            Cursor aux = base.listaComunaxRegion(region.getId());
            if (aux.moveToFirst()) {
                do {
                    com.add(new ComunasModel(
                            aux.getInt(0),
                            aux.getString(1)
                    ));
                } while (aux.moveToNext());
            }
            aux.close();
            // The region gets a fresh copy, so clearing com on the next line leaves its list
            // intact.
            region.setComunas(new ArrayList<>(com));
            com.clear();
        }
        // The push to the adapter happens again after the children are attached, so the groups
        // become expandable.
        regionesAdapter.swapRegiones(regionesModel);
    }

    @Override
    public void onRefresh() {
        // Relies on the flag kept by the listener rather than a direct connectivity check.
        if (online) {
            actualizar();
        } else {
            //Sin conexión: detener el indicador de actualización
            swipeRefreshLayout.setRefreshing(false);
            //Mostrar el mensaje
            NetworkSnackbar.showSnackbar(getContext(), getView());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is null only when onActivityCreated never ran.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
        if (bdmasvida != null) {
            bdmasvida.close();
        }
    }

    /**
     * The listener is stored in receiver, so it lives only as long as that registration.
     */
    public void addNetworkStatusListener(NetworkStatusListener networkStatusListener) {
        receiver.addNetworkStatusListener(networkStatusListener);
    }

    public void removeNetworkStatusListener(NetworkStatusListener networkStatusListener) {
        receiver.removeNetworkStatusListener(networkStatusListener);
    }

}
