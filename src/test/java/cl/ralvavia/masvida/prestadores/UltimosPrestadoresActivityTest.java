/*
 * Tests the latest-providers screen. It must fill its ListView with the member's five rows. When a
 * refresh fails, because the session is gone or a row lacks fields, it must keep the rows it
 * already shows and raise an error toast. Opened without a network, it must show a no-connection
 * notice and still list the rows loaded before. It must survive being destroyed while a refresh is
 * still pending.
 */
package cl.ralvavia.masvida.prestadores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import cl.ralvavia.masvida.Host;
import cl.ralvavia.masvida.R;

import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.ws.ServidorWeb;

@RunWith(RobolectricTestRunner.class)
public class UltimosPrestadoresActivityTest {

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
    public void muestraLosUltimosPrestadoresDelAfiliado() throws Exception {
        Activity pantalla = Robolectric.buildActivity(UltimosPrestadoresActivity.class).setup().get();
        ListView lista = pantalla.findViewById(R.id.list_prestadores);
        // getChildCount counts only the row views already laid out, so the test waits for the
        // first rows to exist before it reads the total count and the texts of the first row.
        assertTrue(Host.esperar(() -> lista.getChildCount() > 0, 5000));
        assertEquals(5, lista.getCount());
        // The expected texts alternate label and value in the order the row view holds them, so
        // reordering the row layout changes this list.
        assertEquals(Arrays.asList("Fecha:", "18-02-2025", "Beneficiario:", "María José González Rojas",
                "Prestador:", "Centro Médico Los Aromos", "Especialidad:", "Medicina General",
                "Dirección:", "Av. Providencia 1450, Providencia"), Host.textos(lista.getChildAt(0)));
    }

    @Test
    public void sinServidorOSinRedMuestraLosGuardados() throws Exception {
        Activity pantalla = Robolectric.buildActivity(UltimosPrestadoresActivity.class).setup().get();
        ListView lista = pantalla.findViewById(R.id.list_prestadores);
        assertTrue(Host.esperar(() -> lista.getCount() == 5, 5000));

        // Once the session is closed on the server, list requests with the old claveWS get HTTP
        // 500 from the server stub, so the refresh must fail and leave the five rows from the
        // first load.
        Host.cerrarSesionEnServidor(servidor);
        Host.deslizarHaciaAbajo(pantalla.findViewById(R.id.swipe_container));
        assertTrue(Host.esperar(() -> "Error al obtener prestaciones".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(5, lista.getCount());

        // Una respuesta con una fila sin sus campos: es un error y quedan las guardadas
        int avisos = ShadowToast.shownToastCount();
        HttpServer otro = Host.servidorQueResponde("[{\"fecha\":\"18-02-2025\"}]");
        Host.deslizarHaciaAbajo(pantalla.findViewById(R.id.swipe_container));
        // The wait is on the toast count, not the text, because this failure shows the same text
        // as the earlier one; only a count above avisos proves this refresh raised a new toast.
        assertTrue(Host.esperar(() -> ShadowToast.shownToastCount() > avisos, 5000));
        assertEquals("Error al obtener prestaciones", ShadowToast.getTextOfLatestToast());
        assertEquals(5, lista.getCount());
        // otro is stopped here because the @After only stops servidor.
        otro.stop(0);

        Host.sinRed();
        // This activity is built after Host.sinRed, so the five rows it must list can only come
        // from what the earlier loads in this test saved, not from any server.
        Activity sinRed = Robolectric.buildActivity(UltimosPrestadoresActivity.class).setup().get();
        assertTrue(Host.esperar(() -> Host.textos(sinRed).contains("Sin conexión a internet"), 2000));
        ListView guardada = sinRed.findViewById(R.id.list_prestadores);
        assertEquals(5, guardada.getCount());
        assertTrue(Host.textos(guardada.getChildAt(0)).contains("Centro Médico Los Aromos"));
    }

    @Test
    public void dejarLaPantallaAntesDeLaRespuestaNoCierraLaApp() throws Exception {
        ActivityController<UltimosPrestadoresActivity> pantalla =
                Robolectric.buildActivity(UltimosPrestadoresActivity.class).setup();
        ListView lista = pantalla.get().findViewById(R.id.list_prestadores);
        assertTrue(Host.esperar(() -> lista.getCount() == 5, 5000));
        Host.deslizarHaciaAbajo(pantalla.get().findViewById(R.id.swipe_container));
        // The refresh started just above is left pending while the activity is paused, stopped and
        // destroyed. The wait that follows can never succeed; it only gives the late reply time to
        // arrive, and the test fails only if handling that reply throws.
        pantalla.pause().stop().destroy();
        // La respuesta llega a la pantalla ya cerrada
        Host.esperar(() -> false, 2000);
    }
}
