package cl.ralvavia.masvida.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import cl.ralvavia.masvida.Host;
import cl.ralvavia.masvida.base.BDMasVida;
import cl.ralvavia.masvida.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ws.ServidorWeb;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ServidorWeb servidor;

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
        Application app = RuntimeEnvironment.getApplication();
        Host.iniciarSesion("12.345.678-5", "clave123");
        Intent siguiente = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        assertEquals("María José bienvenido(a) a nuestro Portal", ShadowToast.getTextOfLatestToast());

        SharedPreferences prefs = app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        assertTrue(servidor.sesionActiva(prefs.getString("claveWS", "")));
        BDMasVida bd = new BDMasVida(app);
        Cursor c = bd.getExcedente();
        assertTrue(c.moveToFirst());
        assertEquals("1234567", c.getString(0));
        c.close();
        assertTrue(Host.esperar(() -> {
            Cursor s = bd.listarSucursales();
            int n = s.getCount();
            s.close();
            return n > 0;
        }, 5000));

        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
