/*
 * Checks under Robolectric that the web platform screen opens the portal address in its WebView,
 * and that its WebViewClient keeps a link on the same site inside that view.
 */
package cl.ralvavia.masvida.plataforma_web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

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
public class PlataformaWebActivityTest {

    private ServidorWeb servidor;

    @Before
    public void iniciar() throws Exception {
        // Each test starts its own server and signed-in session, and detener in the @After stops
        // that server so the next test can start a fresh one.
        servidor = Host.iniciarServidor();
        Host.iniciarSesion("12.345.678-5", "clave123");
    }

    @After
    public void detener() {
        servidor.detener();
    }

    @Test
    public void cargaElPortalYSigueLosEnlacesDentro() {
        WebView web = Robolectric.buildActivity(PlataformaWebActivity.class).setup().get().findViewById(R.id.webPage);
        assertEquals("https://www.portal-salud.example/", shadowOf(web).getLastLoadedUrl());

        String enlace = "https://www.portal-salud.example/afiliados/cartola";
        // True from shouldOverrideUrlLoading means the client took the link itself; the next
        // assertion shows it did so by loading that link in the same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, enlace));
        assertEquals(enlace, shadowOf(web).getLastLoadedUrl());
    }
}
