package cl.ralvavia.masvida;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cl.ralvavia.masvida.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.ws.ServidorWeb;

/**
 * The host's part for the launcher and the tests: the web-service stand-in on a free local port with the app's
 * setting pointed at it, the sticky connectivity broadcast a device sends, and waiting for loopj's answers.
 */
public final class Host {

    private Host() {
    }

    public static ServidorWeb iniciarServidor() throws Exception {
        ServidorWeb servidor = ServidorWeb.iniciar(0);
        System.setProperty("masvida.ws.base", servidor.getUrlBase());
        avisarConectividad();
        return servidor;
    }

    /**
     * Logs in as a user does: LoginActivity, RUT and password, btn_loguear; returns once the app has started
     * MainActivity (that intent stays queued for the caller to take).
     */
    public static void iniciarSesion(String rut, String pass) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.et_rut)).setText(rut);
        ((EditText) login.findViewById(R.id.et_pass)).setText(pass);
        login.findViewById(R.id.btn_loguear).performClick();
        if (!esperar(() -> shadowOf(app).peekNextStartedActivity() != null, 10000)) {
            throw new AssertionError("login did not open the main screen");
        }
    }

    /** Switches the network off and tells the registered receivers, as the platform does. */
    public static void sinRed() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        avisarConectividad();
    }

    private static void avisarConectividad() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or the time is up; says whether it holds. */
    public static boolean esperar(BooleanSupplier condicion, long milisegundos) throws InterruptedException {
        long fin = System.currentTimeMillis() + milisegundos;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < fin);
        shadowOf(Looper.getMainLooper()).idle();
        return condicion.getAsBoolean();
    }

    /** The texts of the visible TextViews in the activity's window (its layout, toolbar and snackbars). */
    public static List<String> textos(Activity activity) {
        List<String> textos = new ArrayList<>();
        juntarTextos(activity.getWindow().getDecorView(), textos);
        return textos;
    }

    private static void juntarTextos(View vista, List<String> textos) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView) {
            textos.add(((TextView) vista).getText().toString());
        }
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                juntarTextos(grupo.getChildAt(i), textos);
            }
        }
    }
}
