/*
 * Runs a provider search screen where the user picks a comuna and an especialidad from
 * autocomplete fields, optionally types a provider name, and gets a list of results. On view
 * creation, a connectivity receiver is registered that keeps the online flag and the network
 * snackbar up to date. Both pick lists come from local SQLite tables, which are first refreshed
 * from web services when Utils.debeActualizar reports them stale. Each download replaces its
 * table, stamps the update date and reloads the list into its adapter. A search checks the typed
 * names against the loaded lists, resolves their ids, posts the query and renders the rows into a
 * plain LinearLayout. The last successful search is kept in static Utils fields, so a recreated
 * view restores it.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.BDMasVida;
import cl.ralvavia.masvida.base.EspecialidadRepository;
import cl.ralvavia.masvida.base.MasVidaSoapClient;
import cl.ralvavia.masvida.base.NetworkReceiver;
import cl.ralvavia.masvida.base.NetworkSnackbar;
import cl.ralvavia.masvida.base.NetworkStatus;
import cl.ralvavia.masvida.base.NetworkStatusListener;
import cl.ralvavia.masvida.base.ResultadoConsultaRepository;
import cl.ralvavia.masvida.utils.ComunaAutoCompleteAdapter;
import cl.ralvavia.masvida.utils.ComunasModel;
import cl.ralvavia.masvida.utils.EspecialidadAutoCompleteAdapter;
import cl.ralvavia.masvida.utils.EspecialidadesModel;
import cl.ralvavia.masvida.utils.HideKeyboard;
import cl.ralvavia.masvida.utils.ProgressDialogEspera;
import cl.ralvavia.masvida.utils.ResultadoConsultaAdapterCM;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements the pull-to-refresh callback, which downloads both pick lists again without checking
 * whether they are stale.
 */
public class CotizadorFragmentCM  extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener{
    private AutoCompleteTextView autoCompleteComuna;
    private AutoCompleteTextView autoCompleteEspecialidad;
    private EditText nombre;
    private Button buttonAceptar;
    private Button buttonBorrar;
    private BDMasVida bdmasvida;
    private SQLiteDatabase bd;
    private ProgressBar progressBar;
    private ComunaAutoCompleteAdapter comunaAutoCompleteAdapter;
    private ArrayList<ComunasModel> comunas;
    private EspecialidadAutoCompleteAdapter especialidadAutoCompleteAdapter;
    private ArrayList<EspecialidadesModel> especialidades;
    private ResultadoConsultaAdapterCM resultadoConsultaAdapter;
    private LinearLayout linearLayout;
    private ScrollView scrollView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NetworkReceiver receiver;
    private NetworkStatusListener networkStatusListener;
    private ProgressDialogEspera progressDialogEspera;
    private ObjectAnimator animation;
    /**
     * Ids resolved from the typed names and sent as query parameters; 0 means nothing has been
     * resolved yet, and idregion is only set by getParams.
     */
    private int idregion = 0, idcomuna = 0, idespecialidad = 0;
    /**
     * Written only by the network status listener; until that listener sets it to true, the search
     * button and pull-to-refresh only show the network snackbar.
     */
    private boolean online = false;
    private ArrayList<ResultadoConsultaModel> resultados = new ArrayList<>();
    /**
     * Formats the search timestamp as day/month/year with a 24-hour time in the default locale and
     * time zone; the result is kept in Utils.fechacm.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * Set to true only by onViewCreated before it starts a download, so only those downloads show
     * and later dismiss the wait dialog; every handler path that ends a download sets its flag
     * back to false.
     */
    private boolean descargaComunas = false, descargaEspecialidades = false;
    public CotizadorFragmentCM() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vista = inflater.inflate(R.layout.fragment_cotizador_cm, container, false);
        // Places the root below the toolbar view; RelativeLayout rules only take effect when the
        // parent is a RelativeLayout that contains that view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        vista.setLayoutParams(params);
        return vista;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialogEspera = new ProgressDialogEspera(getContext());
        swipeRefreshLayout = getView().findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentLight, R.color.colorAccent,
                R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Matches the system broadcast for connectivity changes; the receiver is kept until
        // onDestroy, not until the view is destroyed.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Se libera el receiver de una vista anterior del fragment
        if(receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
        receiver = new NetworkReceiver();
        getContext().registerReceiver(receiver, filter);
        // An OFFLINE status clears the flag and shows the snackbar, and an ONLINE status sets it
        // and hides the snackbar; any other status leaves both unchanged.
        networkStatusListener = new NetworkStatusListener() {
            public void connectionChecked(NetworkStatus networkStatus) {
                if(networkStatus == NetworkStatus.OFFLINE){
                    online = false;
                    Log.d("INFO", "OFFLINE");
                    NetworkSnackbar.showSnackbar(getContext(), getView());
                }else if(networkStatus == NetworkStatus.ONLINE){
                    online = true;
                    NetworkSnackbar.hideSnackbar();
                }
            }
        };
        // Must come after the receiver is created, because addNetworkStatusListener delegates to
        // that field.
        addNetworkStatusListener(networkStatusListener);
        bdmasvida=new BDMasVida(getContext());
        // This handle is only used as a null check in cargarComunas and cargarEspecialidades; the
        // queries themselves go through bdmasvida.
        bd = bdmasvida.getReadableDatabase();
        progressBar = getView().findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        comunas = new ArrayList<ComunasModel>();
        especialidades = new ArrayList<EspecialidadesModel>();
        autoCompleteComuna = view.findViewById(R.id.accomuna);
        // Suggestions appear after three typed characters; the field stays disabled until
        // cargarComunas has attached an adapter and enabled it.
        autoCompleteComuna.setThreshold(3);
        autoCompleteComuna.setEnabled(false);
        autoCompleteEspecialidad = view.findViewById(R.id.acespecialidad);
        autoCompleteEspecialidad.setThreshold(3);
        autoCompleteEspecialidad.setEnabled(false);
        // With internet, each list is downloaded only when its key is stale, and is otherwise read
        // from the cache; offline, both cached tables are used whatever their age. The keys match
        // the ones stamped by Utils.setFecha after a successful download.
        if(receiver.tieneInternet(getContext())) {
            if (Utils.debeActualizar("COMUNAALL", getContext())) {
                // The flag must be set before the call, because descargarComunas checks it to
                // decide whether to show the wait dialog.
                descargaComunas = true;
                descargarComunas();
            } else {
                cargarComunas();
            }
            if (Utils.debeActualizar("ESPECIALIDAD", getContext())) {
                descargaEspecialidades = true;
                descargarEspecialidades();
            } else {
                cargarEspecialidades();
            }
        }else{
            cargarComunas();
            cargarEspecialidades();
            NetworkSnackbar.showSnackbar(getContext(), getView());
        }
        nombre = view.findViewById(R.id.edprestador);
        buttonAceptar = view.findViewById(R.id.btn_buscar);
        buttonAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searching depends on the online flag, not on a fresh connectivity check, so a
                // stale flag decides what the button does.
                if (online) {
                    // When validation fails, it has already shown its own specific toast, and this
                    // generic toast follows it.
                    if (validationSuccess()) {
                        HideKeyboard.HideKeyboard(getContext(), getActivity());
                        // Resolves the ids and starts the asynchronous request; its response
                        // handlers cancel the animation created just below.
                        getParams();
                        progressBar.setVisibility(View.VISIBLE);
                        // Animates the bar's progress from 0 to 505 every five seconds, repeating
                        // without end, until a response handler cancels it.
                        animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 505);
                        animation.setDuration(5000); // 5 segundos
                        animation.setRepeatCount(ObjectAnimator.INFINITE);
                        animation.setInterpolator(new DecelerateInterpolator());
                        animation.start();
                    } else {
                        Toast.makeText(getContext(), "Error datos ingresados", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    NetworkSnackbar.showSnackbar(getContext(), getView());
                }
            }
        });
        buttonBorrar = view.findViewById(R.id.btn_borrar);
        buttonBorrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing Utils.idcomunacm disables the restore step in onViewCreated; the stored
                // especialidad, name and results stay in Utils but are ignored while the comuna id
                // is 0.
                autoCompleteEspecialidad.setText("");
                autoCompleteComuna.setText("");
                nombre.setText("");
                Utils.idcomunacm = 0;
                // linearLayout is assigned a few lines below, which happens before any click can
                // reach this listener.
                linearLayout.removeAllViews();
            }
        });
        linearLayout = view.findViewById(R.id.list_container);
        scrollView = view.findViewById(R.id.scrollViewcm);
        // Pull-to-refresh is enabled only when the scroll offset is exactly 0, so a swipe down in
        // the middle of the results scrolls them instead of reloading the lists.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh only while the list is scrolled to the top
                int scrollY = scrollView.getScrollY();
                if(scrollY == 0) {
                    swipeRefreshLayout.setEnabled(true);
                }
                else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
        // A nonzero comuna id is written only after a successful search, so this rebuilds the
        // previous query and its results when the view is recreated. It uses its own helper
        // instance, which it closes at the end of this block.
        if(Utils.idcomunacm!=0) {
            BDMasVida bdmasvida = new BDMasVida(getContext());
            SQLiteDatabase bd = bdmasvida.getReadableDatabase();
            if (bd != null) {
                Cursor c = bdmasvida.getNombreComuna(Utils.idcomunacm);
                // If a stored id is no longer in the table, the field is left empty.
                if (c.moveToFirst()) {
                    autoCompleteComuna.setText(c.getString(0));
                }
                c.close();
                c = bdmasvida.getNombreEspecialidad(Utils.idespecialidad);
                if (c.moveToFirst()) {
                    autoCompleteEspecialidad.setText(c.getString(0));
                }
                c.close();
                nombre.setText(Utils.tvnombre);
            }
            bdmasvida.close();
            // Shares the list held in Utils rather than copying it into this fragment.
            resultados = Utils.resultadoCM;
            // Unlike a new search, the restore step adds the date header even when the stored list
            // is empty.
            TextView fecha = new TextView(getContext());
            String aux = "Fecha búsqueda: " + Utils.fechacm;
            fecha.setText(aux);
            fecha.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            linearLayout.addView(fecha);
            // Covers both a null and an empty list; either case shows the busqueda message instead
            // of rows.
            if (resultados != null && resultados.size() > 0) {
                resultadoConsultaAdapter = new ResultadoConsultaAdapterCM(getContext(), resultados);
                final int adaptercount = resultadoConsultaAdapter.getCount();
                for (int i = 0; i < adaptercount; i++) {
                    // Each row is built by calling the adapter directly, with no recycled view and
                    // no parent, and is added to the LinearLayout inside the ScrollView. Every row
                    // is therefore inflated at once.
                    View item = resultadoConsultaAdapter.getView(i, null, null);
                    linearLayout.addView(item);
                }
            } else {
                TextView textView = new TextView(getContext());
                textView.setText(getResources().getString(R.string.busqueda));
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                linearLayout.addView(textView);
            }
        }
    }

    @Override
    public void onRefresh() {
        if (online) {
            swipeRefreshLayout.setRefreshing(true);
            descargarComunas();
            descargarEspecialidades();
        } else {
            // The swipe gesture has already started the spinner, so it is stopped here when there
            // is nothing to download.
            swipeRefreshLayout.setRefreshing(false);
            NetworkSnackbar.showSnackbar(getContext(), getView());
        }
    }

    /**
     * Posts the stored WS key and expects a JSON array of objects with the fields id, nombre and
     * region, one object per comuna.
     */
    public void descargarComunas(){
        if(descargaComunas){
            progressDialogEspera.showMessage();
            System.out.println("muestra dialogo");
        }
        RequestParams parametros = new RequestParams();
        parametros.put("claveWS", Utils.getClaveWS(getContext()));
        MasVidaSoapClient.post("https://notificaciones.example/AppMovil/ws_notificaciones.asmx", "/getComunasAll", parametros,
                new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Any status other than 200 reaching onSuccess does nothing, so the table,
                        // the spinner, the dialog and the flag are all left unchanged.
                        if (statusCode == 200) {
                            String resultado = new String(responseBody);
                            try {
                                // The body is parsed before the truncate, so a body that is not a
                                // JSON array keeps the cached rows.
                                JSONArray comunasJ = new JSONArray(resultado);
                                bdmasvida.truncateComunasAll();
                                int largo = comunasJ.length();
                                for(int i=0;i<largo;i++) {
                                    JSONObject comuna = comunasJ.getJSONObject(i);
                                    bdmasvida.setComunasAll(comuna.getInt("id"), comuna.getString("nombre"), comuna.getInt("region"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Sin fecha de actualización, para volver a descargarlas
                                onFailure(statusCode, headers, responseBody, e);
                                return;
                            }
                            // The update date is stamped only after every row has been inserted,
                            // so debeActualizar measures staleness from a complete refresh.
                            Utils.setFecha("COMUNAALL", getContext());
                            // Rebuilds the list and adapter from the refreshed table and
                            // re-enables the field.
                            cargarComunas();
                            swipeRefreshLayout.setRefreshing(false);
                            if(descargaComunas){
                                progressDialogEspera.dismissMessage();
                                System.out.println("cierra dialogo");
                            }
                            descargaComunas = false;
                        }
                    }

                    // Also reached from the JSON catch above. It reloads whatever the table holds
                    // and skips the date stamp, so the next onViewCreated with internet downloads
                    // again.
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        swipeRefreshLayout.setRefreshing(false);
                        cargarComunas();
                        if(descargaComunas){
                            progressDialogEspera.dismissMessage();
                            System.out.println("cierradialogo");
                        }
                        descargaComunas = false;
                        Toast.makeText(getContext(), "Error al obtener comunas", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The response is XML. EspecialidadRepository.loadMany reads it into models in full before the
     * table is truncated, so a parse failure keeps the cached rows.
     */
    public void descargarEspecialidades(){
        if(descargaEspecialidades) {
            progressDialogEspera.showMessage();
            System.out.println("muestra dialogo");
        }
        RequestParams parametros = new RequestParams();
        parametros.put("clave", "SERVICE_KEY_PLACEHOLDER");
        MasVidaSoapClient.post("https://bonoweb.example/ws_bonoweb/servicios.asmx", "/ws_Consultar_Especialidades", parametros,
                new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (statusCode == 200) {
                            try {
                                String resultado = new String(responseBody);
                                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                                XmlPullParser myparser = parserFactory.newPullParser();
                                myparser.setInput(new StringReader(resultado));
                                ArrayList<EspecialidadesModel> descargadas = EspecialidadRepository.loadMany(myparser);
                                bdmasvida.truncateEspecialidad();
                                int largo = descargadas.size();
                                for(int i=0;i<largo;i++){
                                    bdmasvida.setEspecialidad(descargadas.get(i).getId(), descargadas.get(i).getNombre());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Sin fecha de actualización, para volver a descargarlas
                                onFailure(statusCode, headers, responseBody, e);
                                return;
                            }
                            // As with the comunas, the date is stamped only after a complete
                            // refresh.
                            Utils.setFecha("ESPECIALIDAD", getContext());
                            cargarEspecialidades();
                            swipeRefreshLayout.setRefreshing(false);
                            if(descargaEspecialidades){
                                progressDialogEspera.dismissMessage();
                                System.out.println("cierra dialogo");
                            }
                            descargaEspecialidades = false;
                        }
                    }

                    // Reloads the cached table so the field is enabled even when the download
                    // fails.
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        swipeRefreshLayout.setRefreshing(false);
                        cargarEspecialidades();
                        if(descargaEspecialidades){
                            progressDialogEspera.dismissMessage();
                            System.out.println("cierradialogo");
                        }
                        descargaEspecialidades = false;
                        Toast.makeText(getContext(), "Error al obtener especialidades", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Rebuilds the list from columns 0 (id), 1 (name) and 2 (region id), then attaches a new
     * adapter. It runs at startup and after every download attempt, and each call replaces the
     * focus listener.
     */
    public void cargarComunas(){
        comunas.clear();
        if(bd != null) {
            Cursor c = bdmasvida.listarComunasAll();
            if (c.moveToFirst()) {
                do {
                    comunas.add(new ComunasModel(c.getInt(0), c.getString(1), c.getInt(2)));
                } while(c.moveToNext());
            }
            c.close();
        }
        comunaAutoCompleteAdapter= new ComunaAutoCompleteAdapter(getContext(), R.layout.fragment_cotizador_cm, R.id.accomuna, comunas);
        autoCompleteComuna.setAdapter(comunaAutoCompleteAdapter);
        autoCompleteComuna.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field loses focus, text that is not an exact, case-sensitive match for
                // a loaded name is erased. For example, a name typed with different letter case is
                // cleared.
                if(!hasFocus) {
                    String string = autoCompleteComuna.getText().toString();
                    // The first match in list order sets idcomuna.
                    for(int i=0;i<comunas.size();i++){
                        String temp = comunas.get(i).getNombre();
                        if(string.compareTo(temp) == 0) {
                            idcomuna = comunas.get(i).getId();
                            return;
                        }
                    }
                    autoCompleteComuna.setText("");
                }
            }
        });
        autoCompleteComuna.setEnabled(true);
    }

    /**
     * Checks four things in order: the comuna is not empty, the comuna matches a loaded name
     * exactly, the especialidad is not empty, and the especialidad matches exactly. The first
     * failure shows its own toast and returns false. Whitespace-only text counts as non-empty and
     * then fails the match.
     */
    private boolean validationSuccess() {
        if (autoCompleteComuna.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(getContext(), "Campo comuna vacío", Toast.LENGTH_SHORT).show();
            return false;
        }else {
            String string = autoCompleteComuna.getText().toString();
            boolean esta = false;
            for (int i = 0; i < comunas.size(); i++) {
                String temp = comunas.get(i).getNombre();
                if (string.compareTo(temp) == 0) {
                    esta = true;
                }
            }
            if (!esta) {
                Toast.makeText(getContext(), "Comuna incorrecta", Toast.LENGTH_SHORT).show();
                return false;
            }else{
                esta = false;
                if (autoCompleteEspecialidad.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getContext(), "Campo especialidad vacío", Toast.LENGTH_SHORT).show();
                    return false;
                }else{
                    string = autoCompleteEspecialidad.getText().toString();
                    for(int i=0;i<especialidades.size();i++){
                        String temp = especialidades.get(i).getNombre();
                        if(string.compareTo(temp) == 0) {
                            esta = true;
                        }
                    }
                    if (!esta) {
                        Toast.makeText(getContext(), "Especialidad incorrecta", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Same pattern as cargarComunas, with column 0 as the id and column 1 as the name.
     */
    public void cargarEspecialidades(){
        especialidades.clear();
        if(bd != null) {
            Cursor c = bdmasvida.listarEspecialidad();
            if (c.moveToFirst()) {
                do {
                    especialidades.add(new EspecialidadesModel(c.getInt(0), c.getString(1)));
                } while(c.moveToNext());
            }
            c.close();
        }
        especialidadAutoCompleteAdapter = new EspecialidadAutoCompleteAdapter(getContext(), R.layout.fragment_cotizador_cm, R.id.acespecialidad, especialidades);
        autoCompleteEspecialidad.setAdapter(especialidadAutoCompleteAdapter);
        autoCompleteEspecialidad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same exact, case-sensitive rule as the comuna field; an unmatched name is erased
                // when the field loses focus.
                if(!hasFocus) {
                    String string = autoCompleteEspecialidad.getText().toString();
                    for(int i=0;i<especialidades.size();i++){
                        String temp = especialidades.get(i).getNombre();
                        if(string.compareTo(temp) == 0) {
                            idespecialidad = especialidades.get(i).getId();
                            return;
                        }
                    }
                    autoCompleteEspecialidad.setText("");
                }
            }
        });
        autoCompleteEspecialidad.setEnabled(true);
    }

    /**
     * Resolves the ids again from the current text, because the focus listeners may not have fired
     * for the last edit. Here the last matching entry wins, and idregion is only set in this
     * method. Validation has already guaranteed a match, and the method then starts the search
     * immediately.
     */
    public void getParams(){
        String string = autoCompleteComuna.getText().toString();
        for(int i=0;i<comunas.size();i++){
            String temp = comunas.get(i).getNombre();
            if(string.compareTo(temp) == 0) {
                idcomuna = comunas.get(i).getId();
                idregion = comunas.get(i).getRegionId();
            }
        }
        string = autoCompleteEspecialidad.getText().toString();
        for(int i=0;i<especialidades.size();i++){
            String temp = especialidades.get(i).getNombre();
            if(string.compareTo(temp) == 0) {
                idespecialidad = especialidades.get(i).getId();
            }
        }
        getResultadoConsulta();
    }

    /**
     * Clears the previous results and posts the query: comuna id as id_sector, region,
     * especialidad, the stored RUT, the name filter, page 1 and up to 200 rows per page.
     */
    public void getResultadoConsulta(){
        linearLayout.removeAllViews();
        RequestParams parametros = new RequestParams();
        parametros.put("clave", "SERVICE_KEY_PLACEHOLDER");
        parametros.put("id_region", idregion);
        parametros.put("id_sector", idcomuna);
        parametros.put("id_especialidad", idespecialidad);
        parametros.put("rut_Beneficiario", Utils.getRut(getContext()));
        parametros.put("nombre", nombre.getText().toString());
        parametros.put("pagina", 1);
        parametros.put("reg_x_pag", 200);
        // Raises the timeout to 120000 ms, which is two minutes, for this search only; both the
        // success path and onFailure set it back to the library default.
        MasVidaSoapClient.setTimeOut(120000);
        MasVidaSoapClient.post(getContext(), "https://bonoweb.example/ws_bonoweb/servicios.asmx", "/ws_resultado_Consulta", parametros,
                new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (statusCode == 200) {
                            try {
                                String resultado = new String(responseBody);
                                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                                XmlPullParser myparser = parserFactory.newPullParser();
                                myparser.setInput(new StringReader(resultado));
                                // Replaces the fragment's list with the parsed rows and stores
                                // them, with a fresh timestamp, in Utils for the restore step.
                                resultados = ResultadoConsultaRepository.loadMany(myparser);
                                animation.cancel();
                                progressBar.setVisibility(View.INVISIBLE);
                                Utils.setResultadoCM(resultados);
                                Calendar cal = Calendar.getInstance();
                                Utils.fechacm = dateFormat.format(cal.getTime());
                                // An empty result shows the busqueda message without a date
                                // header.
                                if (resultados.size() > 0) {
                                    TextView fecha = new TextView(getContext());
                                    String aux = "Fecha búsqueda: " + Utils.fechacm;
                                    fecha.setText(aux);
                                    fecha.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                    linearLayout.addView(fecha);
                                    resultadoConsultaAdapter = new ResultadoConsultaAdapterCM(getContext(), resultados);
                                    final int adapterCount = resultadoConsultaAdapter.getCount();
                                    for (int i = 0; i < adapterCount; i++) {
                                        View item = resultadoConsultaAdapter.getView(i, null, null);
                                        linearLayout.addView(item);
                                    }
                                } else {
                                    TextView textView = new TextView(getContext());
                                    textView.setText(getResources().getString(R.string.busqueda));
                                    textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                    linearLayout.addView(textView);
                                }
                                // Scrolls the results into view once they have been added.
                                focusOnView();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // La búsqueda fallida no se guarda como la última
                                onFailure(statusCode, headers, responseBody, e);
                                return;
                            }
                            // The query fields are saved only after the parse and render succeed,
                            // because a nonzero Utils.idcomunacm is what makes onViewCreated
                            // restore this search.
                            MasVidaSoapClient.setTimeOut(AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT);
                            Utils.idcomunacm = idcomuna;
                            Utils.idespecialidad = idespecialidad;
                            Utils.tvnombre = nombre.getText().toString();

                        }
                    }

                    // Restores the default timeout and stops the animation. The results area stays
                    // empty, because it was cleared before the request was sent.
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        MasVidaSoapClient.setTimeOut(AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT);
                        animation.cancel();
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(getContext(), "Inténtelo nuevamente", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Deferred by a post to the calling thread's looper, so the scroll runs after the current
     * message has finished adding the rows. It scrolls to the top edge of the results container
     * within the scroll content.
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
     * Unregisters the receiver registered in onViewCreated, cancels pending requests through
     * MasVidaSoapClient, and closes the database helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
        MasVidaSoapClient.cancelRequest();
        bdmasvida.close();
    }

    /**
     * Delegates to the receiver, so it must be called after onViewCreated has created it.
     */
    public void addNetworkStatusListener(NetworkStatusListener networkStatusListener){
        receiver.addNetworkStatusListener(networkStatusListener);
    }

    /**
     * Delegates to the receiver, which must already exist.
     */
    public void removeNetworkStatusListener(NetworkStatusListener networkStatusListener){
        receiver.removeNetworkStatusListener(networkStatusListener);
    }

}
