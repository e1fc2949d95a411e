/*
 * Runs the home screen: it sets up the toolbar, places a MainFragment in the container, and
 * registers a NetworkReceiver whose listener keeps the online flag current. Each time the options
 * menu is built, it reads the surplus amount and the user's name from the local SQLite helper and
 * shows them in the toolbar. Leaving by the back key or the "salir" entry calls
 * Utils.sincronizaRemoto only while online is true, then sends the task to the background instead
 * of finishing. Logging out goes through a confirmation dialog and a web service call, and only a
 * zero result code clears the stored preferences and restarts at the login screen.
 */
package cl.ralvavia.masvida.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.BDMasVida;
import cl.ralvavia.masvida.base.MasVidaSoapClient;
import cl.ralvavia.masvida.base.NetworkReceiver;
import cl.ralvavia.masvida.base.NetworkStatus;
import cl.ralvavia.masvida.base.NetworkStatusListener;
import cl.ralvavia.masvida.base.SesionSnackbar;
import cl.ralvavia.masvida.login.LoginActivity;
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

public class MainActivity extends AppCompatActivity {

    private NetworkReceiver receiver = new NetworkReceiver();
    private NetworkStatusListener networkStatusListener;
    private ProgressDialogEspera progressDialogEspera;

    private Menu menu;


    /**
     * Only the connectivity listener changes this. It starts false, so exiting skips the remote
     * sync until the receiver has reported ONLINE.
     */
    private boolean online = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


         // Used only by cerrarSesionWS, which shows it before the request and dismisses it in
         // every branch that handles the response.
         progressDialogEspera = new ProgressDialogEspera(this);
        receiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);

        // OFFLINE clears the flag. ONLINE sets it and hides the session snackbar that
        // cerrarSesionDialog shows when there is no internet. Any other status leaves the flag as
        // it was.
        networkStatusListener = new NetworkStatusListener() {
            @Override

            public void connectionChecked(NetworkStatus status) {

                if (status == NetworkStatus.OFFLINE) {

                    online = false;
                    System.out.println("offline");
                } else if (status == NetworkStatus.ONLINE) {
                    SesionSnackbar.hideSnackbar();
                    online = true;

                }
            }

        };
        // Attaches the listener to the receiver registered just above, so both are tied to this
        // activity's lifecycle until onDestroy unregisters it.
        addNetworkStatusListener(networkStatusListener);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); //oculta título por defecto

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        MainFragment fragment =  new MainFragment();
        // The call is replace rather than add, so any fragment already in the container is removed
        // before the new one is shown.
        fragmentTransaction.replace(R.id.contenedor, fragment);
        fragmentTransaction.commit();



        SharedPreferences prefs = getSharedPreferences("Preferencias",Context.MODE_PRIVATE);
        String rut = prefs.getString("rut", "");
         String passWS = prefs.getString("claveWS","");

        // Credentials are copied into the static Utils fields only when both stored values are
        // non-empty. Otherwise Utils keeps whatever values it already had.
        if(rut.length() != 0 && passWS.length() != 0){
           Utils.rut = rut;
           Utils.claveWS = passWS;
            System.out.println("Guarda");
        }


    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_activity_menu,menu);

        TextView title =findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.app_name));
        title.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));


        String nomUsuario="";
        BDMasVida  bdmasvida = new BDMasVida(this);
        SQLiteDatabase bd = bdmasvida.getReadableDatabase();
        // Both queries run only when a readable database was obtained. Each one reads column 0 of
        // the first row only.
        if(bd != null){
            Cursor c = bdmasvida.getExcedente();
            c.moveToFirst();
            String exc = "";
            String formattedString = "";
            // An empty surplus leaves the amount blank, so the toolbar shows "Excedente: $ " with
            // nothing after it.
            if (Utils.isNull(c.getString(0)).equals("")) {
                formattedString = "";
            } else {
                // Negative values are shown as 0. The German locale groups digits with dots, so
                // 1234567 is shown as "1.234.567". Text that is not a plain integer makes parseInt
                // throw NumberFormatException.
                int excedenteInt = Integer.parseInt(c.getString(0));
                if (excedenteInt < 0) {
                    excedenteInt = 0;
                }
                NumberFormat formatter = NumberFormat.getNumberInstance(Locale.GERMAN);
                formattedString = formatter.format(excedenteInt);
            }

            exc =  formattedString;
            String txt = "Excedente: $ " + exc;
            c.close();
            TextView textView = findViewById(R.id.menu_excedente);
            textView.setText(txt);
            textView.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));


            c = bdmasvida.getNombresUsuario();
            c.moveToFirst();
            // The name is passed through Utils.isNull before toLowerCase, and the lowercased text
            // is then handed to Utils.capsFirst for the greeting.
            String nombre = Utils.isNull(c.getString(0)).toLowerCase();
            nomUsuario = "Bienvenido(a) " + Utils.capsFirst(nombre);
            c.close();
            TextView subtitle =findViewById(R.id.toolbar_subtitle);
            subtitle.setText(nomUsuario);
            subtitle.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));


        }
        // Runs after both cursors have been closed, and also when no database was obtained.
        bdmasvida.close();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_overflow:

                // The popup is anchored to the overflow item's own view, so it opens next to that
                // icon.
                View menuItemView = findViewById(R.id.menu_overflow);
                PopupMenu popupMenu = new PopupMenu(this,menuItemView);
                popupMenu.inflate(R.menu.menu_dropdown);
                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                switch (item.getItemId()) {
                                    case R.id.cambiarUsuario:
                                        cerrarSesionDialog();
                                        return true;
                                    // moveTaskToBack(true) hides the whole task but keeps this
                                    // activity alive. This matches the back-key handling in
                                    // onKeyDown.
                                    case R.id.salir:

                                        if(online){
                                            Utils.sincronizaRemoto(MainActivity.this);
                                        }

                                        moveTaskToBack(true);
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        });

                popupMenu.show();

                return true;
            default:
                return  super.onOptionsItemSelected(item);
        }
    }

    /**
     * Muestra un mensaje flotante con el texto del recurso indicado
     * @param resid id del recurso de texto
     */
    private void action(@StringRes int resid) {
        Toast.makeText(this, getText(resid), Toast.LENGTH_SHORT).show();
    }

    /**
     * clear() removes every key in "Preferencias", including rut and claveWS. commit() writes
     * synchronously, so the data is gone before LoginActivity starts. The clear flags drop the
     * current task, so pressing back from the login screen cannot return here.
     */
    private void cerrarSesion(){
        //BORRO DATOS DE LAS PREFERENCIAS!

        SharedPreferences settings = getSharedPreferences("Preferencias",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
        Utils.limpiarBusqueda();
        Intent intent = new Intent(this,LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void cerrarSesionDialog(){

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Cerrar Sesión")
                .setMessage("¿Está seguro que desea cerrar sesión?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which)
                    {
                        // Connectivity is checked directly through the receiver rather than
                        // through the online flag. When offline, the session snackbar is shown,
                        // and the ONLINE listener hides it later. "No" just closes the dialog.
                        if(receiver.tieneInternet( MainActivity.this)){
                            cerrarSesionWS();
                        }else{
                            SesionSnackbar.showSnackbar(MainActivity.this, findViewById(android.R.id.content));
                        }


                    }
                })
                .setNegativeButton("No", null)
                .show();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is intercepted and never reaches super, so this activity is not finished by the
        // back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if(online){
                Utils.sincronizaRemoto(MainActivity.this);
            }
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts claveWS and expects a JSON array whose first object carries "cod". A cod of 0 clears
     * the session and opens login. Any other code keeps the session and asks the user to retry.
     */
    public void cerrarSesionWS(){

        progressDialogEspera.showMessage();
        RequestParams parametros = new RequestParams();
        parametros.put("claveWS", Utils.getClaveWS(this));

        MasVidaSoapClient.post("https://servicios.example/AppMovil/ws_notificaciones.asmx","/cerrarSesion", parametros,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    String resultado = new String(bytes);
                    try {
                        JSONArray jsonArray = new JSONArray(resultado);
                        JSONObject respuesta = jsonArray.getJSONObject(0);
                        int cod = respuesta.getInt("cod");
                        if(cod == 0 ){
                            progressDialogEspera.dismissMessage();

                            System.out.println("Cerró sesión");
                            cerrarSesion();
                        }else{
                            progressDialogEspera.dismissMessage();

                            System.out.println("No cerró sesión");
                            Toast.makeText(MainActivity.this,
                                    "Inténtelo nuevamente", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Sends a parse error through onFailure so the progress dialog is
                        // dismissed and the same retry toast is shown.
                        onFailure(statusCode, headers, bytes, e);
                    }

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable e) {
                progressDialogEspera.dismissMessage();

                Toast.makeText(MainActivity.this,
                        "Inténtelo nuevamente", Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public void onStop() {
        super.onStop();
        // Utils.irBackground is called only when Utils reports the app as backgrounded and the
        // device has internet. onRestart mirrors this with irForeground.
        if (Utils.isAppIsInBackground(this)) {
            System.out.println("App en background");
            if(receiver.tieneInternet(this)){
                Utils.irBackground();
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (Utils.isAppOnForeground(this)) {
            System.out.println("App en foreground");
            if(receiver.tieneInternet(this)){
                Utils.irForeground();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }


    /**
     * The listener is added to this activity's receiver and then gets its connectionChecked
     * callbacks.
     */
    public void addNetworkStatusListener(NetworkStatusListener networkStatusListener) {
        receiver.addNetworkStatusListener(networkStatusListener);
    }

    public void removeNetworkStatusListener(NetworkStatusListener networkStatusListener) {
        receiver.removeNetworkStatusListener(networkStatusListener);
    }




}
