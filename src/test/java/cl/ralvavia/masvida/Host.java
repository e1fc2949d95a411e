package cl.ralvavia.masvida;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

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
}
