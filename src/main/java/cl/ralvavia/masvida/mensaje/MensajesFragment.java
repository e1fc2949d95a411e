/*
 * Shows the user's messages in a list backed by a local SQLite table and kept in step with a
 * remote notifications web service. When the view is created it either downloads the list, when
 * there is internet and Utils reports an update is due, or loads the local copy. poblarMensajes
 * replaces both local tables with the server's list, and cargarMensajes then rebuilds the
 * in-memory list the adapter shows. Marking as read and deleting go to the server when the online
 * flag is set and only to the local database otherwise, and every successful path ends by
 * reloading from the database.
 */
package cl.ralvavia.masvida.mensaje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import cl.ralvavia.masvida.utils.MensajesAdapter;
import cl.ralvavia.masvida.utils.MensajesAdjuntosModel;
import cl.ralvavia.masvida.utils.MensajesModel;
import cl.ralvavia.masvida.utils.ProgressDialogEspera;
import cl.ralvavia.masvida.utils.Utils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so a pull on the SwipeRefreshLayout calls onRefresh; network state
 * reaches it through the NetworkReceiver listener and a local "update" broadcast.
 */
public class MensajesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * The same list instance is handed to the adapter and is cleared and refilled in place by
     * cargarMensajes, so positions from list callbacks index straight into it.
     */
    private ArrayList<MensajesModel> mensajes = new ArrayList<>();
    /**
     * Messages checked in multi-choice mode; it is emptied when the action mode ends, and while it
     * is non-empty the "update" broadcast does not refresh the list.
     */
    public ArrayList<MensajesModel>mensajesSelected = new ArrayList<>();
    private BDMasVida bdmasvida;
    /**
     * Only checked for null in cargarMensajes; all queries go through bdmasvida.
     */
    private SQLiteDatabase bd;
    private ListView listView;
    private MensajesAdapter mensajesAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialogEspera progressDialogEspera;
    /**
     * Starts false and is written only by the NetworkStatusListener, so server calls for read and
     * delete stay disabled until the receiver reports ONLINE.
     */
    public boolean online = false;
    private NetworkReceiver receiver = new NetworkReceiver();
    /**
     * True only for the automatic download started in onViewCreated; it makes poblarMensajes show
     * the blocking progress dialog and is reset after any response.
     */
    private boolean descargar = false;

    public MensajesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRelativeLayout = inflater.inflate( R.layout.fragment_mensajes, container, false );
        // The rule placing the view below the toolbar only takes effect when the parent is a
        // RelativeLayout that contains that toolbar id.
        RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        mRelativeLayout.setLayoutParams(params);
        return mRelativeLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One dialog instance is shared by every request, so overlapping requests show and dismiss
        // the same dialog.
        progressDialogEspera = new ProgressDialogEspera(getContext());
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the context here and unregistered in onDestroy, so it lives for the
        // fragment's whole life, not just while it is visible.
        getContext().registerReceiver(receiver,filter);
        NetworkStatusListener networkStatusListener = new NetworkStatusListener(){
            @Override
            public void connectionChecked(NetworkStatus status) {
                if(status == NetworkStatus.OFFLINE){
                    online = false;
                    Log.d("INFO","OFFLINE");
                    NetworkSnackbar.showSnackbar(getContext(),getView());
                }else if(status == NetworkStatus.ONLINE){
                    online = true;
                    NetworkSnackbar.hideSnackbar();
                }
            }
        };
        // The listener keeps the online flag and the offline snackbar in step with each
        // connectivity change the receiver reports.
        addNetworkStatusListener(networkStatusListener);

        bdmasvida = new BDMasVida(getContext());

        //Obtenemos base de datos
        bd = bdmasvida.getReadableDatabase();
        // The adapter gets the fragment itself as well as the shared list.
        mensajesAdapter = new MensajesAdapter(getContext(), mensajes, MensajesFragment.this);
        listView=getView().findViewById(R.id.list_mensaje);
        listView.setEmptyView(getView().findViewById(android.R.id.empty));
        swipeRefreshLayout = getView().findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentLight, R.color.colorAccent, R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Runs before the load choice below, so a pending notification count can start its own
        // download in addition to the one started here.
        checkNotifications();
        // Connectivity is read directly instead of through the online flag, which may still hold
        // its initial false at this point.
        if (receiver.tieneInternet(getContext())){
            if (Utils.debeActualizar("MENSAJE", getContext())){
                descargar = true;
                actualizar();
            }else{
                cargarMensajes();
            }
        }else{
            cargarMensajes();
            NetworkSnackbar.showSnackbar(getContext(), getView());
        }
        listView.setAdapter(mensajesAdapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only unread messages (estado 0) whose tipo is not 3 are marked on tap; other
                // taps do nothing here.
                if(mensajes.get(i).getEstado()==0) {//Mensaje no leido
                    if (mensajes.get(i).getTipo() != 3) {
                        if (online) { //Con conexion a internet
                            marcarMensaje(mensajes.get(i).getId());
                        } else { //Offline
                            marcarMensajeLocal(mensajes.get(i).getId());
                        }
                    }
                }
            }
        });

        // Modal multiple choice starts the contextual action mode on long press and drives the
        // MultiChoiceModeListener below.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {
                // Cada vez que se selecciona un item
                actionMode.setTitle("" + listView.getCheckedItemCount());  //muestra el numero de items seleccionados en la barra de menu
                if (b) {
                    // The contains check keeps a message from being added twice if its checked
                    // state is reported again.
                    if (!mensajesSelected.contains(mensajes.get(i))) {
                        mensajesSelected.add(mensajes.get(i));
                    }
                } else {
                    mensajesSelected.remove(mensajes.get(i));

                }

                System.out.println("asdf");
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                MenuInflater menuInflater = actionMode.getMenuInflater(); //action mode
                menuInflater.inflate(R.menu.contex_menu, menu);
                return true;

            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.item_delete:
                        //Copia: al cerrar el modo de seleccion se limpia mensajesSelected
                        final ArrayList<MensajesModel> seleccion = new ArrayList<>(mensajesSelected);
                        // The dialog does not block, so actionMode.finish below runs right away
                        // and the button callback later works on the copy taken above.
                        new AlertDialog.Builder(getContext())
                                .setMessage("¿Eliminar mensajes seleccionados?")
                                .setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Online, each selected message becomes a separate request
                                        // that shows and dismisses the shared progress dialog;
                                        // offline, each is removed locally and the list is
                                        // reloaded once per message.
                                        int size = seleccion.size();
                                        for (int in = 0; in < size; in++) {
                                            if (online) { //Con conexion a internet
                                                eliminaMensaje(seleccion.get(in).getId(), seleccion.get(in).getTipo());
                                            } else { //Offline
                                                eliminaMensajeLocal(seleccion.get(in).getId());
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton("Cancelar", null)
                                .show();
                        actionMode.finish();
                        break;

                }
                // Returns false for every item, including after the delete handling above.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // Clearing here is what forces the delete path to copy the selection before
                // finishing the mode.
                mensajesSelected.clear();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Pull-to-refresh is allowed only when the list sits at its very top: for example,
                // first visible position 0 with a top of 0 enables it, while a list scrolled by 10
                // px has a top of -10 and disables it. An empty list has no children and also
                // leaves it disabled.
                boolean enable = false;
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
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

    }

    @Override
    public void onRefresh() {
        // Offline, the spinner the gesture started is stopped at once and no request is made.
        if (online){
            actualizar();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            NetworkSnackbar.showSnackbar(getContext(), getView());
        }
    }

    /**
     * Deletes only on the device: the row is flagged through setMensajeEliminado, attachment files
     * and rows are removed, and the list is reloaded.
     */
    public void eliminaMensajeLocal(long id) {
        bdmasvida.setMensajeEliminado(id);
        eliminaAdjuntos(id);
        cargarMensajes();
    }

    /**
     * Files and rows are removed only when the database lists at least one attachment for the
     * message.
     */
    public void eliminaAdjuntos(long idMensaje) {
        ArrayList<MensajesAdjuntosModel> adj = new ArrayList<>();
        adj = bdmasvida.listarAdjuntos(idMensaje);
        if (adj.size() > 0) {
            Utils.deleteAdjuntos(idMensaje, getContext());
            bdmasvida.eliminaAdjuntos(idMensaje);
        }
    }

    /**
     * Asks the server to delete one message and, on success, removes it and, for tipo 4, its
     * attachments locally before reloading the list.
     */
    public void eliminaMensaje(final Long id, final int tipo){
        progressDialogEspera.showMessage();
        System.out.println("muestra dialogo");
        RequestParams parametros = new RequestParams();
        parametros.put("claveWS", Utils.getClaveWS(getContext()));
        parametros.put("mensaje",id);
        MasVidaSoapClient.post("https://ws.salud.example/AppMovil/ws_notificaciones.asmx",
                "/eliminaMensaje",
                parametros, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] headers, byte[] response) {
                        // Callbacks can arrive after the fragment is detached; returning early
                        // avoids using a null context or a dead view.
                        if (!isAdded()) return; //Pantalla ya cerrada
                        if (status == 200) {
                            String resultado = new String(response);
                            try {
                                JSONArray jsonArray = new JSONArray(resultado);
                                // The server answers with a JSON array whose first object carries
                                // cod; 0 means success and any other value is reported as a
                                // failure to delete.
                                if (jsonArray.getJSONObject(0).getInt("cod") == 0) {
                                    //Eliminado en server
                                    bdmasvida.eliminaMensaje(id);
                                    // This path decides attachment removal by message type,
                                    // whereas the offline path asks the database whether
                                    // attachments exist.
                                    if (tipo == 4) { //El mensaje es un comprobante con adjuntos
                                        Utils.deleteAdjuntos(id, getContext());
                                        bdmasvida.eliminaAdjuntos(id);
                                    }
                                    cargarMensajes();
                                    progressDialogEspera.dismissMessage();
                                    System.out.println("cierra dialogo");
                                } else {
                                    //No se pudo eliminar en server
                                    progressDialogEspera.dismissMessage();
                                    System.out.println("cierra dialogo");
                                    Toast.makeText(getContext(), "No se pudo eliminar el mensaje", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that is not the expected JSON is handled like a network
                                // failure, so the dialog is dismissed and the error toast shown.
                                onFailure(status, headers, response, e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, byte[] errorResponse, Throwable e) {
                        if (!isAdded()) return; //Pantalla ya cerrada
                        progressDialogEspera.dismissMessage();
                        System.out.println("cierra dialogo");
                        Toast.makeText(getContext(), "No se pudo eliminar el mensaje", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Marks the row as read only in the local database; the server is not told.
     */
    public void marcarMensajeLocal(long id) {
        bdmasvida.setMensajeLeido(id);
        Toast.makeText(getContext(), "Mensaje marcado como leído", Toast.LENGTH_SHORT).show();
        cargarMensajes();
    }

    /**
     * Asks the server to mark one message as read and, on cod 0, records it locally and reloads
     * the list.
     */
    public void marcarMensaje(final long id){
        progressDialogEspera.showMessage();
        System.out.println("muestra dialogo");
        RequestParams parametros = new RequestParams();
        parametros.put("claveWS", Utils.getClaveWS(getContext()));
        parametros.put("mensaje",id);
        MasVidaSoapClient.post("https://ws.salud.example/AppMovil/ws_notificaciones.asmx",
                "/marcarMensaje",
                parametros, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] headers, byte[] response) {
                        if (!isAdded()) return; //Pantalla ya cerrada
                        if (status == 200) { //Buena conexion con el web services como tal
                            String resultado = new String(response);
                            try {
                                JSONArray jsonArray = new JSONArray(resultado);
                                if (jsonArray.getJSONObject(0).getInt("cod") == 0) {
                                    //Marcado como leido en server
                                    bdmasvida.mensajeLeido(id);
                                    // getPosition returns 0 when the id is not in the list, so a
                                    // missing id updates the first item; the reload two lines
                                    // below rebuilds the list from the database anyway.
                                    int pos = getPosition(id);
                                    mensajes.get(pos).setEstado(1);
                                    cargarMensajes();
                                    progressDialogEspera.dismissMessage();
                                    System.out.println("cierra dialogo");
                                    Toast.makeText(getContext(), "Mensaje marcado como leído", Toast.LENGTH_SHORT).show();
                                } else {
                                    //No se pudo marcar en server
                                    progressDialogEspera.dismissMessage();
                                    System.out.println("cierra dialogo");
                                    Toast.makeText(getContext(), "No se pudo marcar el mensaje", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFailure(status, headers, response, e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, byte[] errorResponse, Throwable e) {
                        if (!isAdded()) return; //Pantalla ya cerrada
                        progressDialogEspera.dismissMessage();
                        System.out.println("cierra dialogo");
                        Toast.makeText(getContext(), "No se pudo marcar el mensaje", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Rebuilds the shown list from the local table; column order in the cursor must match the
     * constructor order below (title, detail, date, id, estado, tipo, reply).
     */
    public void cargarMensajes(){
        mensajes.clear();
        // With no database the list stays empty but the adapter is still refreshed below.
        if(bd != null ){
            Cursor c = bdmasvida.listarMensajes();
            if (c.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros
                do {
                    mensajes.add(new MensajesModel(c.getString(0),  //string titulo
                            c.getString(1), //string detalle
                            c.getString(2), //string fecha
                            c.getLong(3),   //long id
                            c.getInt(4),    //int estado
                            c.getInt(5),    //int tipo
                            c.getString(6)));    //string respuesta
                } while(c.moveToNext());
            }
            // The cursor is closed even when it had no rows.
            c.close(); //Se cierra el cursor
        }
        // Reversing puts the cursor's last row first: rows A, B, C are shown as C, B, A.
        Collections.reverse(mensajes);
        // The adapter receives the same list instance it already holds.
        mensajesAdapter.swapMensajes(mensajes);
    }

    public void actualizar(){
        // The spinner stays on until poblarMensajes receives a success or failure response.
        swipeRefreshLayout.setRefreshing(true);
        poblarMensajes();
    }

    /**
     * Downloads the whole message list and rewrites the local message and attachment tables from
     * it.
     */
    public void poblarMensajes() {
        if (descargar){
            progressDialogEspera.showMessage();
            System.out.println("muestra dialogo");
        }
        RequestParams parametros = new RequestParams();
        parametros.put("claveWS", Utils.getClaveWS(getContext()));
        MasVidaSoapClient.post("https://ws.salud.example/AppMovil/ws_notificaciones.asmx",
                "/listadoMensajes",
                parametros, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] headers, byte[] response) {
                        if (!isAdded()) return; //Pantalla ya cerrada
                        if (status == 200) { //Buena conexion con el web services como tal
                            String resultado = new String(response);
                            try {
                                JSONArray jsonArray = new JSONArray(resultado);
                                //Borramos los mensajes para actualizarlos con los encontrados
                                bdmasvida.truncateMensaje();
                                bdmasvida.truncateMensajeAdjunto();
                                int largo = jsonArray.length();
                                for (int i = 0; i < largo; i++) {
                                    JSONObject mensaje = jsonArray.getJSONObject(i);
                                    // Attachments for each message are stored before its row, from
                                    // the nested JSON string in its archivos field.
                                    cargarArchivos(mensaje.getString("archivos"));
                                    bdmasvida.setMensajes(mensaje.getString("titulo"),
                                            mensaje.getString("detalle"),
                                            mensaje.getString("fecha"),
                                            mensaje.getLong("id"),
                                            mensaje.getInt("tipo"),
                                            "",
                                            mensaje.getString("urlConfirmacion"),
                                            mensaje.getString("fechaMuerte"),
                                            mensaje.getInt("estado"),
                                            mensaje.getString("respuestamsj")
                                    );
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFailure(status, headers, response, e);
                                // Returning here skips stamping the update time and the second
                                // reload, since onFailure already reloaded and stopped the
                                // spinner.
                                return;
                            }
                            // Stamps the same MENSAJE key that Utils.debeActualizar checks in
                            // onViewCreated.
                            Utils.setFecha("MENSAJE", getContext());
                            //Muestra registros en el listview
                            cargarMensajes();
                            swipeRefreshLayout.setRefreshing(false);
                            if (descargar){
                                progressDialogEspera.dismissMessage();
                                System.out.println("cierra dialogo");
                            }
                            // Cleared after every response so later pulls and notification
                            // refreshes run without the blocking dialog.
                            descargar=false;
                        }
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, byte[] errorResponse, Throwable e) {
                        if (!isAdded()) return; //Pantalla ya cerrada

                        swipeRefreshLayout.setRefreshing(false);
                        // On failure the list is rebuilt from whatever the local tables hold.
                        cargarMensajes();
                        if (descargar){
                            progressDialogEspera.dismissMessage();
                            System.out.println("cierradialogo");
                        }
                        descargar=false;
                        Toast.makeText(getContext(), "Error al obtener mensajes", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Parses one message's attachment array and stores each entry; a parse error is printed and
     * swallowed, so the message row is still saved and entries inserted before the error stay.
     */
    public void cargarArchivos(String archivos) {
        try {
            JSONArray jsonArray = new JSONArray(archivos);
            System.out.println("funciona o no");
            int tamanio = jsonArray.length();
            for (int i = 0; i < tamanio; i++) {
                JSONObject mensajeAdjunto = jsonArray.getJSONObject(i);

                bdmasvida.setMensajesAdj(mensajeAdjunto.getLong("arcid"),
                        mensajeAdjunto.getLong("msgid"),
                        mensajeAdjunto.getString("name"),
                        mensajeAdjunto.getString("url"),
                        mensajeAdjunto.getLong("size")
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onViewCreated.
        if(receiver!=null){
            getContext().unregisterReceiver(receiver);
        }
        // Closes the helper opened in onViewCreated, which also ends the bd handle obtained from
        // it.
        bdmasvida.close();
    }

    public void addNetworkStatusListener(NetworkStatusListener networkStatusListener){
        receiver.addNetworkStatusListener(networkStatusListener);
    }

    public void removeNetworkStatusListener(NetworkStatusListener networkStatusListener){
        receiver.removeNetworkStatusListener(networkStatusListener);
    }

    /**
     * A positive notification counter with internet starts a silent download (no blocking dialog
     * unless descargar is already set) and clears the notification.
     */
    public void checkNotifications(){
        int notificaciones = 0;
        notificaciones = Utils.obtenerContador(getContext());
        if(notificaciones>0){
            if(receiver.tieneInternet(getContext())){ // Con internet
                poblarMensajes();
                Utils.eliminaNotificacion(getContext());
            }
        }
    }

    /**
     * Linear search by id; returns 0 when there is no match, which is also the index of the first
     * item.
     */
    public int getPosition(long id){
        for (int i = 0; i < mensajes.size(); i++){
            if (mensajes.get(i).getId() == id) return i;
        }
        return 0;
    }

    /**
     * Receives the local "update" broadcast and refreshes only when there is internet and no
     * multi-choice selection is in progress, so the list is not rebuilt under the user's checked
     * items.
     */
    private BroadcastReceiver onNotice= new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if(receiver.tieneInternet(getContext()) && mensajesSelected.size() == 0){
                poblarMensajes();
                Handler handler = new Handler();
                // The notification is cleared 3000 ms later using the broadcast's context rather
                // than the fragment's.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.eliminaNotificacion(context);
                    }
                }, 3000);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter iff= new IntentFilter("update");
        // Registered only between onResume and onPause, so updates broadcast while the fragment is
        // paused are not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onNotice, iff);
        // Runs on every resume, including right after the first onViewCreated, which has already
        // run the same check.
        checkNotifications();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume so the receiver is not
        // registered twice.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onNotice);
    }
}
