/*
 * Robolectric tests for the login screen against the web stub. A successful login opens
 * MainActivity, stores the session key and the RUT in the Preferencias shared preferences but no
 * password, and fills BDMasVida with the balance and the branches. Opening LoginActivity again
 * then goes straight to MainActivity. Other cases check RUT check-digit validation on focus loss,
 * empty fields, a wrong password, no network, and a server that answers with an error page at each
 * step of the login chain.
 */
package cl.ralvavia.masvida.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cl.ralvavia.masvida.Host;
import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.ayuda_login.AyudaLoginActivity;
import cl.ralvavia.masvida.base.BDMasVida;
import cl.ralvavia.masvida.main.MainActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ws.ServidorWeb;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Used both for shared preferences and to read which activities were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServidorWeb servidor;
    private LoginActivity login;
    private EditText rut, pass;

    @Before
    public void iniciar() throws Exception {
        servidor = Host.iniciarServidor();
    }

    @After
    public void detener() {
        servidor.detener();
    }

    @Test
    public void ingresaConRutYClaveYGuardaLaSesion() throws Exception {
        Host.iniciarSesion("12.345.678-5", "clave123");
        Intent siguiente = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        assertEquals("María José bienvenido(a) a nuestro Portal", ShadowToast.getTextOfLatestToast());

        SharedPreferences prefs = app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        // The stored key is one the stub counts as an active session.
        assertTrue(servidor.sesionActiva(prefs.getString("claveWS", "")));
        assertFalse(prefs.contains("pass"));
        BDMasVida bd = new BDMasVida(app);
        Cursor c = bd.getExcedente();
        assertTrue(c.moveToFirst());
        assertEquals("1234567", c.getString(0));
        c.close();
        // Branches are written after the balance is available, so they are waited for.
        assertTrue(Host.esperar(() -> {
            Cursor s = bd.listarSucursales();
            int n = s.getCount();
            s.close();
            return n > 0;
        }, 5000));

        // Once a session exists, opening login again starts MainActivity.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ayudaMuestraSuTexto() throws Exception {
        abrirLogin();
        login.findViewById(R.id.btn_ayuda).performClick();
        Intent ayuda = shadowOf(app).getNextStartedActivity();
        assertEquals(AyudaLoginActivity.class.getName(), ayuda.getComponent().getClassName());
        AyudaLoginActivity activity = Robolectric.buildActivity(AyudaLoginActivity.class, ayuda).setup().get();
        assertTrue(Host.textos(activity).contains("Ayuda"));
        assertTrue(Host.textos(activity).stream().anyMatch(t -> t.contains("Ingrese el RUT del titular con su dígito verificador")));
    }

    @Test
    public void validaElDigitoVerificadorAlPerderElFoco() throws Exception {
        abrirLogin();
        //El teclado escribe en mayusculas, como la K que pide la revision
        EditorInfo teclado = new EditorInfo();
        // Asks the field's input connection for its capitalization mode and checks the characters
        // flag, which makes the keyboard type capitals.
        int mayusculas = rut.onCreateInputConnection(teclado).getCursorCapsMode(teclado.inputType);
        assertEquals(TextUtils.CAP_MODE_CHARACTERS, mayusculas & TextUtils.CAP_MODE_CHARACTERS);
        // Valid RUTs keep their text after focus leaves and raise no toast.
        for (String valido : new String[]{"12.345.678-5", "15.873.429-K"}) {
            escribirRut(valido);
            assertEquals(valido, rut.getText().toString());
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        // A wrong check digit shows the toast and clears the field.
        escribirRut("12.345.678-9");
        assertEquals("Rut incorrecto", ShadowToast.getTextOfLatestToast());
        assertEquals("", rut.getText().toString());

        //Una k minuscula vale como la K, y se envia como K
        escribirRut("15.873.429-k");
        assertEquals("15.873.429-k", rut.getText().toString());
        pass.setText("ana2025");
        Host.tocar(login.findViewById(R.id.btn_loguear));
        // peekNextStartedActivity leaves the intent in place for the assertion that follows.
        assertTrue(Host.esperar(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("15.873.429-K", app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).getString("rut", ""));
    }

    @Test
    public void unaRespuestaQueNoEsLaEsperadaCierraLaEsperaYAvisa() throws Exception {
        //En la vuelta i responden los servicios anteriores al i-esimo; ese y los siguientes, una pagina de error
        String[] servicios = {"/AppMovil/ws_notificaciones.asmx/inicioSesion",
                "/ws_bonoweb/servicios.asmx/ws_Consultar_Titular", "/AppMovil/ws_notificaciones.asmx/getExcedentes"};
        String[] avisos = {"No se pudo establecer conexión con el servidor",
                "No se pudo establecer conexión con el servidor", "Error al Obtener Excedentes"};
        // The services fail in chain order: login, then the holder lookup, then the balance. The
        // first two give the connection notice and the third the balance error. In every round no
        // session key is stored and no activity other than LoginActivity is started.
        for (int i = 0; i < servicios.length; i++) {
            HttpServer error = Host.servidorQueResponde("Error interno");
            for (int j = 0; j < i; j++) {
                // ServidorWeb is passed as the HttpHandler, so these paths get the stub's real
                // answers.
                error.createContext(servicios[j], servidor);
            }
            abrirLogin();
            rut.setText("12.345.678-5");
            pass.setText("clave123");
            Host.tocar(login.findViewById(R.id.btn_loguear));
            // The waiting dialog must be closed after the error.
            assertTrue(Host.esperar(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
            assertEquals(avisos[i], ShadowToast.getTextOfLatestToast());
            assertEquals("", app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).getString("claveWS", ""));
            Intent siguiente = shadowOf(app).getNextStartedActivity();
            assertTrue(siguiente == null || LoginActivity.class.getName().equals(siguiente.getComponent().getClassName()));
            error.stop(0);
        }
    }

    @Test
    public void campoVacioNoIngresa() throws Exception {
        abrirLogin();
        rut.setText("12.345.678-5");
        login.findViewById(R.id.btn_loguear).performClick();
        assertEquals("Existen campos vacíos", ShadowToast.getTextOfLatestToast());
        // An empty password is caught before any request, so no dialog is ever created.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void credencialesIncorrectasNoIngresan() throws Exception {
        abrirLogin();
        rut.setText("12.345.678-5");
        pass.setText("clave124");
        login.findViewById(R.id.btn_loguear).performClick();
        assertTrue(Host.esperar(() -> "Rut o contraseña incorrecto".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).getString("claveWS", ""));
    }

    @Test
    public void sinRedMuestraElAvisoYNoConsulta() throws Exception {
        abrirLogin();
        Host.sinRed();
        rut.setText("12.345.678-5");
        pass.setText("clave123");
        login.findViewById(R.id.btn_loguear).performClick();
        // Runs pending main-thread tasks so the no-network notice is in place before the texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Host.textos(login).contains("Sin conexión a internet"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    private void abrirLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the work posted during startup before the fields are looked up and used.
        shadowOf(Looper.getMainLooper()).idle();
        rut = login.findViewById(R.id.et_rut);
        pass = login.findViewById(R.id.et_pass);
    }

    private void escribirRut(String texto) {
        // Focus goes to the RUT field and then to the password field, because validation runs when
        // the RUT field loses focus.
        rut.requestFocus();
        rut.setText(texto);
        pass.requestFocus();
    }
}
