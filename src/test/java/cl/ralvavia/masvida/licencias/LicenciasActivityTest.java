/*
 * Robolectric tests for the medical leave list. Items come from the web stub, each with its
 * payment detail, and an item without payments shows the no-detail string. When the server or the
 * network fails, the list from the last download is still shown. Utils date helpers are also
 * checked directly.
 */
package cl.ralvavia.masvida.licencias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import cl.ralvavia.masvida.Host;
import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.utils.Utils;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ws.ServidorWeb;

@RunWith(RobolectricTestRunner.class)
public class LicenciasActivityTest {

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
    public void muestraLasLicenciasConSusPagos() throws Exception {
        Activity pantalla = Robolectric.buildActivity(LicenciasActivity.class).setup().get();
        ListView lista = pantalla.findViewById(R.id.list_licencias);
        assertTrue(Host.esperar(() -> lista.getChildCount() > 0, 5000));
        // getCount counts adapter items (3), while getChildCount counts only the rows that are
        // rendered.
        assertEquals(3, lista.getCount());
        assertEquals(Arrays.asList("Folio:", "2-45872301", "Inicio:", "02-09-2024", "Término:", "15-09-2024",
                "Estado:", "Pagada", "Fecha de pago:", "04-10-2024", "Lugar:", "Agencia Providencia",
                "Detalle de pago:", "Período:", "01-09-2024", "Días de subsidio:", "11",
                "Tipo de liquidación:", "Subsidio por incapacidad laboral", "Tipo de pago:", "Pago total",
                "Medio de pago:", "Transferencia electrónica"), Host.textos(lista.getChildAt(0)));

        // Row views exist only for visible positions, so the third item is scrolled into view and
        // its view is found by subtracting the first visible position.
        lista.setSelection(2);
        assertTrue(Host.esperar(() -> lista.getLastVisiblePosition() == 2, 2000));
        List<String> sinPagos = Host.textos(lista.getChildAt(2 - lista.getFirstVisiblePosition()));
        assertEquals(Arrays.asList("Folio:", "2-47102984", "Inicio:", "10-02-2025", "Término:", "21-02-2025",
                "Estado:", "En trámite", "Fecha de pago:", "", "Lugar:", "Agencia Providencia",
                "Detalle de pago:", pantalla.getString(R.string.licencias_sin_detalle)), sinPagos);
    }

    @Test
    public void fechasAnterioresA1900OVaciasNoSeMuestran() {
        // A year before 1900 and an empty string both give empty text; the first day of 1900 is
        // returned unchanged.
        assertEquals("", Utils.validaFecha("31-12-1899"));
        assertEquals("01-01-1900", Utils.validaFecha("01-01-1900"));
        assertEquals("", Utils.validaFecha(""));
        assertEquals("", Utils.getFechaPeriodo(""));
    }

    @Test
    public void sinServidorOSinRedMuestraLasGuardadas() throws Exception {
        Activity pantalla = Robolectric.buildActivity(LicenciasActivity.class).setup().get();
        ListView lista = pantalla.findViewById(R.id.list_licencias);
        assertTrue(Host.esperar(() -> lista.getCount() == 3, 5000));

        // With the session ended on the stub, a refresh fails with a toast and the three items
        // stay.
        Host.cerrarSesionEnServidor(servidor);
        Host.deslizarHaciaAbajo(pantalla.findViewById(R.id.swipe_container));
        assertTrue(Host.esperar(() -> "Error al obtener licencias".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(3, lista.getCount());

        Host.sinRed();
        // A new screen without network fills its list from stored data.
        Activity sinRed = Robolectric.buildActivity(LicenciasActivity.class).setup().get();
        assertTrue(Host.esperar(() -> Host.textos(sinRed).contains("Sin conexión a internet"), 2000));
        ListView guardada = sinRed.findViewById(R.id.list_licencias);
        assertEquals(3, guardada.getCount());
        assertTrue(Host.textos(guardada.getChildAt(0)).contains("2-45872301"));
    }
}
