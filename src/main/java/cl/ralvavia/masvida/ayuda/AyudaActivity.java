/*
 * Help screen whose text lives in the layout. The code sets up the toolbar with an up arrow. It
 * also reports the app's background and foreground transitions through Utils, but only while the
 * device has a connection. The NetworkReceiver here is never registered and serves only its
 * tieneInternet check.
 */
package cl.ralvavia.masvida.ayuda;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.NetworkReceiver;
import cl.ralvavia.masvida.utils.Utils;

/**
 * Ayuda de la app: el texto con lo que hace cada opcion del menu viene en el layout.
 */
public class AyudaActivity extends AppCompatActivity {

    private NetworkReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda);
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
                // Goes to the parent activity instead of just finishing this one.
                NavUtils.navigateUpFromSameTask(this);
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
        // onStop fires on any screen change; this check limits the background notice to the case
        // where the whole app left the screen, and it is skipped offline.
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
        // Runs after an onStop; the foreground notice is sent only if the app is in front and
        // online.
        if (Utils.isAppOnForeground(this)) {
            System.out.println("App en foreground");
            if (receiver.tieneInternet(this)) {
                Utils.irForeground();
            }
        }
    }
}
