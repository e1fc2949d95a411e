package cl.ralvavia.masvida;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cl.ralvavia.masvida.login.LoginActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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

    /**
     * A server that answers every post with status 200 and the given body, as a service that replies with something
     * other than its data (an error page, say); the app's setting points at it until the caller points it back.
     */
    public static HttpServer servidorQueResponde(String cuerpo) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", intercambio -> {
            byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
            intercambio.sendResponseHeaders(200, bytes.length);
            try (OutputStream salida = intercambio.getResponseBody()) {
                salida.write(bytes);
            }
        });
        servidor.start();
        System.setProperty("masvida.ws.base", "http://127.0.0.1:" + servidor.getAddress().getPort());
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

    /** A finger taps the middle of the view, through its window. */
    public static void tocar(View vista) {
        presionar(vista, 0);
    }

    /** A finger holds the middle of the view for the given time, through its window, then lifts. */
    public static void presionar(View vista, long milisegundos) {
        int[] xy = new int[2];
        vista.getLocationInWindow(xy);
        float x = xy[0] + vista.getWidth() / 2f, y = xy[1] + vista.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        vista.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milisegundos));
        vista.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /** Every text shown in the activity's window (snackbars included), in layout order; hidden views left out. */
    public static List<String> textos(Activity activity) {
        return textos(activity.getWindow().getDecorView());
    }

    /** Every text shown in the view and the views inside it, in layout order. */
    public static List<String> textos(View vista) {
        List<String> textos = new ArrayList<>();
        juntarTextos(vista, textos);
        return textos;
    }

    private static void juntarTextos(View vista, List<String> textos) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView) {
            textos.add(((TextView) vista).getText().toString());
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                juntarTextos(((ViewGroup) vista).getChildAt(i), textos);
            }
        }
    }

    /** The server ends the app's session (as when it expires there): its list services then fail. */
    public static void cerrarSesionEnServidor(ServidorWeb servidor) throws Exception {
        String claveWS = RuntimeEnvironment.getApplication()
                .getSharedPreferences("Preferencias", Context.MODE_PRIVATE).getString("claveWS", "");
        HttpURLConnection conexion = (HttpURLConnection) new URL(servidor.getUrlBase()
                + "/AppMovil/ws_notificaciones.asmx/cerrarSesion").openConnection();
        conexion.setDoOutput(true);
        try (OutputStream salida = conexion.getOutputStream()) {
            salida.write(("claveWS=" + claveWS).getBytes(StandardCharsets.UTF_8));
        }
        if (conexion.getResponseCode() != 200 || servidor.sesionActiva(claveWS)) {
            throw new AssertionError("the server did not end the session");
        }
    }

    /**
     * Pull to refresh: a finger drags the SwipeRefreshLayout down from its top. Robolectric draws no frames, so its
     * spinner's animation never reaches the end where the layout calls its listener; that end is played here.
     */
    public static void deslizarHaciaAbajo(ViewGroup vista) throws Exception {
        long t = SystemClock.uptimeMillis();
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 1000; y += 20) {
            vista.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 1000, 0));
        Method finAnimacion = View.class.getDeclaredMethod("onAnimationEnd");
        finAnimacion.setAccessible(true);
        for (int i = 0; i < vista.getChildCount(); i++) {
            if (vista.getChildAt(i) instanceof ImageView) {
                finAnimacion.invoke(vista.getChildAt(i));
            }
        }
    }
}
