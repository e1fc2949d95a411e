/*
 * Help screen for the login, with its text in the layout. It sets up a toolbar whose up arrow
 * closes the screen. It reports the app going to background or foreground through Utils, only when
 * there is a connection. The receiver is used only for its tieneInternet check and is never
 * registered.
 */
package cl.ralvavia.masvida.ayuda_login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.NetworkReceiver;
import cl.ralvavia.masvida.utils.Utils;

/**
 * Ayuda para el ingreso: el texto viene en el layout; la flecha de la toolbar vuelve al login.
 */
public class AyudaLoginActivity extends AppCompatActivity {

    private NetworkReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda_login);
        receiver = new NetworkReceiver();

        Toolbar toolbar = findViewById(R.id.toolbar);
        LinearLayout linearLayout = findViewById(R.id.toolbar_container);
        linearLayout.invalidate();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Ayuda");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean valor = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish returns to whichever screen opened this one, rather than to a declared
                // parent.
                finish();
                valor = true;
                break;
            default:
                valor = super.onOptionsItemSelected(item);
        }
        return valor;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only when the whole app left the screen and the device is online.
        if (Utils.isAppIsInBackground(this)) {
            System.out.println("App en background");
            if (receiver.tieneInternet(this)) {
                Utils.irBackground();
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Mirrors onStop: the foreground notice is sent only when the app is in front and online.
        if (Utils.isAppOnForeground(this)) {
            System.out.println("App en foreground");
            if (receiver.tieneInternet(this)) {
                Utils.irForeground();
            }
        }
    }
}
