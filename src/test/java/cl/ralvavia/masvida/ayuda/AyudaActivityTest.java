/*
 * Robolectric test that starts the local web stub and logs in before each case, builds the help
 * screen, and checks that the help string resource is among the texts Host.textos collects from
 * it. The stub is stopped after each case.
 */
package cl.ralvavia.masvida.ayuda;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cl.ralvavia.masvida.Host;
import cl.ralvavia.masvida.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ws.ServidorWeb;

@RunWith(RobolectricTestRunner.class)
public class AyudaActivityTest {

    private ServidorWeb servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = Host.iniciarServidor();
        Host.iniciarSesion("12.345.678-5", "clave123");
    }

    @After
    public void detener() {
        servidor.detener();
    }

    @Test
    public void muestraElTextoDeAyuda() {
        Activity pantalla = Robolectric.buildActivity(AyudaActivity.class).setup().get();
        assertTrue(Host.textos(pantalla).contains(pantalla.getString(R.string.ayuda)));
    }
}
