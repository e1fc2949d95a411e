/*
 * Decides at launch whether the login screen is needed. If the stored preferences hold a non-empty
 * rut and a non-empty claveWS, it starts MainActivity and closes itself. Otherwise it shows the
 * login layout with its toolbar and places a LoginFragment in the contenedor container. onStop and
 * onRestart report background and foreground changes to Utils, but only when the receiver says
 * there is internet.
 */
package cl.ralvavia.masvida.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.NetworkReceiver;
import cl.ralvavia.masvida.main.MainActivity;
import cl.ralvavia.masvida.utils.Utils;

public class LoginActivity extends AppCompatActivity {

    private NetworkReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the early return so that onStop and onRestart, which still run on a
        // finishing activity, never meet a null receiver.
        receiver = new NetworkReceiver();

        //Con una sesion guardada se abre directamente el menu principal
        SharedPreferences prefs = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        // The empty-string defaults make a missing key count as no session, and both values must
        // be present to skip the login.
        String rut = prefs.getString("rut", "");
        String claveWS = prefs.getString("claveWS", "");
        if (rut.length() != 0 && claveWS.length() != 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Without this return the layout and the fragment would still be set up on an activity
            // that is already finishing.
            return;
        }

        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        LinearLayout linearLayout = findViewById(R.id.toolbar_container);
        linearLayout.invalidate();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        LoginFragment fragment = new LoginFragment();
        // replace, rather than add, means that when onCreate runs again after recreation any
        // fragment already in contenedor is swapped, not stacked.
        fragmentTransaction.replace(R.id.contenedor, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Utils.irBackground runs only when both checks hold, so a stop with no connection reports
        // nothing.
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
        if (Utils.isAppOnForeground(this)) {
            System.out.println("App en foreground");
            if (receiver.tieneInternet(this)) {
                Utils.irForeground();
            }
        }
    }
}
