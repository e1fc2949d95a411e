/*
 * Robolectric tests drive the main screen against a stub web server that each test starts and
 * stops. Each test logs in through Host and then builds MainActivity from the intent that login
 * started. They check the header texts and which screen each shortcut button opens. They cover the
 * logout flow from the overflow menu on success, without network, and with a response that is not
 * the service's, and how the welcome name is spaced. They check whether message reads and
 * deletions saved offline are sent or kept when leaving, and fake the app's process importance to
 * see when the server is told the app went to the background or came back.
 */
package cl.ralvavia.masvida.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.PopupMenu;
import android.widget.TextView;

import cl.ralvavia.masvida.Host;
import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.agencia.AgenciasActivity;
import cl.ralvavia.masvida.ayuda.AyudaActivity;
import cl.ralvavia.masvida.base.BDMasVida;
import cl.ralvavia.masvida.cotizador.CotizadorActivity;
import cl.ralvavia.masvida.excedentes.SaldoExcedentesActivity;
import cl.ralvavia.masvida.licencias.LicenciasActivity;
import cl.ralvavia.masvida.login.LoginActivity;
import cl.ralvavia.masvida.mensaje.MensajesActivity;
import cl.ralvavia.masvida.plataforma_web.PlataformaWebActivity;
import cl.ralvavia.masvida.prestadores.UltimosPrestadoresActivity;
import cl.ralvavia.masvida.sucursales.SucursalesCercanasActivity;

import com.sun.net.httpserver.HttpServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.ws.ServidorWeb;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric's application for the running test; started activities and shared preferences
     * are inspected through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServidorWeb servidor;
    private ActivityController<MainActivity> controlador;
    private MainActivity main;

    @Before
    public void iniciar() throws Exception {
        // A fresh stub server per test keeps sessions and message states from one test out of the
        // next; detener stops it after each test.
        servidor = Host.iniciarServidor();
    }

    @After
    public void detener() {
        servidor.detener();
    }

    @Test
    public void muestraElTitularYAbreCadaPantalla() throws Exception {
        abrirMain("12.345.678-5", "clave123");
        assertEquals("Portal Afiliados", texto(R.id.toolbar_title));
        assertEquals("Bienvenido(a) María José", texto(R.id.toolbar_subtitle));
        // The amount is shown with dots as thousands separators, as in 1.234.567.
        assertEquals("Excedente: $ 1.234.567", texto(R.id.menu_excedente));

        // Buttons and expected screens are parallel arrays: a click on botones[i] must start
        // pantallas[i], so the third button, ib_ultimosprestadores, must open
        // UltimosPrestadoresActivity. Reordering one array without the other breaks the pairing.
        int[] botones = {R.id.ib_mensajes, R.id.ib_iconexcedentes, R.id.ib_ultimosprestadores, R.id.ib_licenciasmedicas,
                R.id.ib_sucursales, R.id.ib_cotizador, R.id.ib_agencias, R.id.ib_plataformaweb, R.id.ib_ayuda};
        Class<?>[] pantallas = {MensajesActivity.class, SaldoExcedentesActivity.class, UltimosPrestadoresActivity.class,
                LicenciasActivity.class, SucursalesCercanasActivity.class, CotizadorActivity.class, AgenciasActivity.class,
                PlataformaWebActivity.class, AyudaActivity.class};
        for (int i = 0; i < botones.length; i++) {
            main.findViewById(botones[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity started by its own click.
            assertEquals(pantallas[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void excedenteNegativoSeMuestraEnCero() throws Exception {
        // This account's surplus is negative, and the screen is expected to show zero instead.
        abrirMain("9.876.543-3", "secreta9");
        assertEquals("Excedente: $ 0", texto(R.id.menu_excedente));
    }

    @Test
    public void cambiarUsuarioCierraLaSesionYVuelveAlIngreso() throws Exception {
        abrirMain("12.345.678-5", "clave123");
        // The key is read before logout because a successful logout empties these preferences, as
        // the last assertion checks.
        String claveWS = preferencias().getString("claveWS", "");
        elegir(R.id.cambiarUsuario);
        confirmar();
        // Logout completes asynchronously, so the test polls up to ten seconds for the login
        // screen to be started before popping its intent.
        assertTrue(Host.esperar(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(servidor.sesionActiva(claveWS));
        assertTrue(preferencias().getAll().isEmpty());
    }

    @Test
    public void cambiarUsuarioSinRedMuestraElAvisoYNoCierra() throws Exception {
        abrirMain("12.345.678-5", "clave123");
        String claveWS = preferencias().getString("claveWS", "");
        // From here the no-connection path is expected: a notice among the screen's texts, no
        // activity started, the server session still open and the stored key untouched.
        Host.sinRed();
        elegir(R.id.cambiarUsuario);
        confirmar();
        assertTrue(Host.textos(main).contains("Para cerrar sesión necesita conexión a internet"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(servidor.sesionActiva(claveWS));
        assertEquals(claveWS, preferencias().getString("claveWS", ""));
    }

    @Test
    public void cambiarUsuarioConRespuestaNoEsperadaAvisaYNoCierra() throws Exception {
        abrirMain("12.345.678-5", "clave123");
        String claveWS = preferencias().getString("claveWS", "");
        // The returned HttpServer answers with an HTML page instead of a service reply; it is
        // stopped at the end of the test.
        HttpServer error = Host.servidorQueResponde("<html>error</html>");
        elegir(R.id.cambiarUsuario);
        confirmar();
        assertTrue(Host.esperar(() -> "Inténtelo nuevamente".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Whatever dialog was shown last must be dismissed again after the failed request.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(claveWS, preferencias().getString("claveWS", ""));
        error.stop(0);
    }

    @Test
    public void saludaAunqueElNombreTengaEspaciosDeMas() throws Exception {
        abrirMain("12.345.678-5", "clave123");
        ContentValues nombre = new ContentValues();
        nombre.put("NOMBRES", " MARÍA  JOSÉ");
        // A null where clause rewrites NOMBRES in every USUARIO row, so the activity built next
        // reads the edited name.
        new BDMasVida(app).getWritableDatabase().update("USUARIO", nombre, null, null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored value has a leading space and two spaces between words; the expected text
        // keeps both spacings after the prefix while each word goes from upper case to an initial
        // capital.
        assertEquals("Bienvenido(a)  María  José", texto(R.id.toolbar_subtitle));
    }

    @Test
    public void atrasEnviaLoHechoSinRedYDejaLaAppAtras() throws Exception {
        abrirMain("12.345.678-5", "clave123");
        BDMasVida bd = guardarMensajesSinRed();
        // Back goes straight to onKeyDown; the screen must move its task to the back rather than
        // finish, and push the saved actions to the server.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        // Success means the server saw 104 with estado 1 and 107 as eliminado, and both local
        // pending lists are empty again.
        assertTrue(Host.esperar(() -> servidor.mensaje(104).optInt("estado") == 1
                && servidor.mensaje(107).optBoolean("eliminado") && filas(bd.listarMensajesLeidos()) == 0
                && filas(bd.listarMensajesEliminados()) == 0, 10000));
        // After syncing only message 104 is left in the table, since 107 was deleted; column 3
        // holds its id and column 4 reads 1.
        Cursor c = bd.listarMensajesAll();
        assertTrue(c.moveToFirst());
        assertEquals(104, c.getLong(3));
        assertEquals(1, c.getInt(4));
        assertFalse(c.moveToNext());
        c.close();
    }

    @Test
    public void salirSinRedGuardaLoHechoYDejaLaAppAtras() throws Exception {
        abrirMain("12.345.678-5", "clave123");
        BDMasVida bd = guardarMensajesSinRed();
        Host.sinRed();
        elegir(R.id.salir);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        // With no network nothing may reach the server within a second, and both pending rows stay
        // stored for a later sync.
        assertFalse(Host.esperar(() -> servidor.mensaje(104).optInt("estado") == 1
                || servidor.mensaje(107).optBoolean("eliminado"), 1000));
        assertEquals(1, filas(bd.listarMensajesLeidos()));
        assertEquals(1, filas(bd.listarMensajesEliminados()));
    }

    @Test
    public void avisaAlServidorAlIrAlFondoYAlVolver() throws Exception {
        abrirMain("12.345.678-5", "clave123");
        String claveWS = preferencias().getString("claveWS", "");
        // The process is reported as cached before the activity stops, so the stop counts as the
        // app going to the background.
        procesoDeLaApp(RunningAppProcessInfo.IMPORTANCE_CACHED);
        controlador.pause().stop();
        assertTrue(Host.esperar(() -> "background".equals(servidor.estadoApp(claveWS)), 10000));
        // Foreground importance is set before restarting, so the resume counts as the app coming
        // back.
        procesoDeLaApp(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        controlador.restart().resume();
        assertTrue(Host.esperar(() -> "foreground".equals(servidor.estadoApp(claveWS)), 10000));
    }

    @Test
    public void noAvisaSiOtraPantallaQuedaAlFrenteNiSinRed() throws Exception {
        abrirMain("12.345.678-5", "clave123");
        String claveWS = preferencias().getString("claveWS", "");
        // The first stop happens while the process still reports foreground, as when another
        // screen of the app is in front; the second happens without network. In neither case may
        // the server record any app state for this key.
        procesoDeLaApp(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        controlador.pause().stop();
        Host.sinRed();
        controlador.restart().resume();
        procesoDeLaApp(RunningAppProcessInfo.IMPORTANCE_CACHED);
        controlador.pause().stop();
        assertFalse(Host.esperar(() -> servidor.estadoApp(claveWS) != null, 1000));
    }

    private void abrirMain(String rut, String pass) throws Exception {
        // After login, MainActivity is built from the intent the login flow started so it receives
        // the same extras; idling the main looper lets posted work finish before views are read.
        Host.iniciarSesion(rut, pass);
        controlador = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        main = controlador.get();
    }

    //Lo que la pantalla de mensajes guarda sin red: 104 leido y 107 eliminado
    private BDMasVida guardarMensajesSinRed() {
        // Both messages are stored before being marked, so the read and deleted marks apply to
        // existing rows.
        BDMasVida bd = new BDMasVida(app);
        bd.setMensajes("Actualización de datos", "Recuerde mantener actualizados su correo y su teléfono de contacto.",
                "03/02/2025 12:00", 104L, 2, "", "", "", 0, "");
        bd.setMensajes("Nueva agencia", "Desde marzo también lo atenderemos en nuestra nueva agencia de Puente Alto.",
                "24/02/2025 11:20", 107L, 2, "", "", "", 0, "");
        bd.setMensajeLeido(104L);
        bd.setMensajeEliminado(107L);
        return bd;
    }

    private void elegir(int opcion) {
        // Opens the overflow menu, then calls the popup's item listener directly with the chosen
        // item in place of a tap; idling afterwards lets any dialog it opens be showing.
        shadowOf(main).clickMenuItem(R.id.menu_overflow);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(opcion));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirmar() {
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog must be the confirmation, with its positive button labeled "Si", which
        // is then clicked.
        assertEquals("Si", dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void procesoDeLaApp(int importancia) {
        // A single running-process entry for this app's package and pid at the given importance
        // replaces the whole process list, so code querying the ActivityManager sees only this
        // process.
        RunningAppProcessInfo proceso = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(),
                new String[]{app.getPackageName()});
        proceso.importance = importancia;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proceso));
    }

    private String texto(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private SharedPreferences preferencias() {
        // The preferences file where the session key claveWS is stored.
        return app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
    }

    private static int filas(Cursor c) {
        // Counts the rows and closes the cursor so counting leaves no cursor open.
        int n = c.getCount();
        c.close();
        return n;
    }
}
