/*
 * Robolectric tests of the agency screens, run against the local ServidorWeb. Before each test the
 * server is started and a login is done through Host, and after each test the server is stopped.
 * One test checks the seven regions in order, expands a region, opens Santiago's detail and
 * compares the agencies shown. Another points the app at servers that send bad bodies and checks
 * the error toasts and which data is kept. The third leaves the screen before a refresh answer
 * arrives.
 */
package cl.ralvavia.masvida.agencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cl.ralvavia.masvida.Host;
import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.BDMasVida;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ws.ServidorWeb;

@RunWith(RobolectricTestRunner.class)
public class AgenciasActivityTest {

    private ServidorWeb servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = Host.iniciarServidor();
        // The login leaves the MainActivity intent queued and, as checked later, stores the
        // agencies in the local database.
        Host.iniciarSesion("12.345.678-5", "clave123");
    }

    @After
    public void detener() {
        servidor.detener();
    }

    @Test
    public void muestraLasRegionesEnOrdenYLasAgenciasDeLaComunaTocada() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the queued started activities, so that getNextStartedActivity after the child tap
        // returns the detail intent and not the main screen from the login.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // el menú principal que abrió el ingreso
        }
        AgenciasActivity agencias = Robolectric.buildActivity(AgenciasActivity.class).setup().get();
        ExpandableListView lista = agencias.findViewById(R.id.exp_listview);
        ExpandableListAdapter regiones = lista.getExpandableListAdapter();
        // Waiting for children in the last group (index 6) as well as for seven groups ensures the
        // communes have loaded too, not only the regions.
        assertTrue(Host.esperar(() -> regiones.getGroupCount() == 7 && regiones.getChildrenCount(6) > 0, 5000));
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < regiones.getGroupCount(); i++) {
            nombres.add(texto(regiones.getGroupView(i, false, null, lista), R.id.rowregion));
        }
        assertEquals(Arrays.asList("Antofagasta", "Coquimbo", "Valparaíso", "Metropolitana De Santiago",
                "Libertador General Bernardo O'higgins", "Biobío", "Los Lagos"), nombres);

        // Flat position 3 is the fourth group, Metropolitana De Santiago. Once it is expanded, its
        // first commune sits at flat position 4, which is what the next lines read and tap.
        tocar(lista, 3);
        assertTrue(Host.esperar(() -> lista.isGroupExpanded(3) && lista.getChildCount() > 4, 5000));
        // getChildAt counts only visible rows, so the first visible position is subtracted from
        // the flat position, as in tocar.
        assertEquals("Santiago", texto(lista.getChildAt(4 - lista.getFirstVisiblePosition()), R.id.rowcomuna));
        tocar(lista, 4);
        Intent detalle = shadowOf(app).getNextStartedActivity();
        assertEquals(AgenciasDetalleActivity.class.getName(), detalle.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check instead of passing by chance.
        assertEquals(13101, detalle.getIntExtra("comuna", 0));

        // Las agencias son las que guardó el ingreso
        assertTrue(Host.esperar(() -> {
            Cursor c = new BDMasVida(app).listarSucursales();
            int n = c.getCount();
            c.close();
            return n > 0;
        }, 5000));
        // The detail screen is built with the intent produced by the tap, so it receives comuna
        // 13101.
        ListView filas = Robolectric.buildActivity(AgenciasDetalleActivity.class, detalle).setup().get()
                .findViewById(R.id.list_agencias);
        List<String> mostradas = new ArrayList<>();
        for (int i = 0; i < filas.getAdapter().getCount(); i++) {
            View fila = filas.getAdapter().getView(i, null, filas);
            ViewGroup servicios = fila.findViewById(R.id.servicios);
            StringBuilder lineas = new StringBuilder();
            for (int j = 0; j < servicios.getChildCount(); j++) {
                // Each service line is added with a leading space, which matches the " • ..."
                // parts of the expected strings.
                lineas.append(' ').append(((TextView) servicios.getChildAt(j)).getText());
            }
            mostradas.add(texto(fila, R.id.tipoagencia) + " | " + texto(fila, R.id.agencias_contenido1) + " | "
                    + texto(fila, R.id.agencias_contenido2) + " |" + lineas);
        }
        assertEquals(Arrays.asList(
                "Agencia Agencia Santiago Centro | Huérfanos 1055, Santiago | Lunes a viernes de 08:30 a 18:00 |"
                        + " • Atención de público • Venta de bonos • Reembolsos • Licencias médicas • Excedentes",
                "Punto de atención Agencia Estación Central | Av. Matucana 120, Santiago | Lunes a viernes de 09:00 a 14:00 |"
                        + " • Venta de bonos • Reembolsos"), mostradas);
    }

    @Test
    public void unaRespuestaQueNoEsLaEsperadaSeMuestraComoErrorYQuedanLasGuardadas() throws Exception {
        // From here the app's setting points at a server that answers every post with HTML.
        HttpServer otro = Host.servidorQueResponde("<html>Error</html>");
        AgenciasActivity agencias = Robolectric.buildActivity(AgenciasActivity.class).setup().get();
        SwipeRefreshLayout tirar = agencias.findViewById(R.id.swipe_container);
        assertTrue(Host.esperar(() -> "Error al obtener regiones".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The error must leave both the progress dialog and the refresh spinner closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(tirar.isRefreshing());
        otro.stop(0);

        System.setProperty("masvida.ws.base", servidor.getUrlBase());
        ExpandableListAdapter regiones = ((ExpandableListView) agencias.findViewById(R.id.exp_listview))
                .getExpandableListAdapter();
        Host.deslizarHaciaAbajo(tirar);
        assertTrue(Host.esperar(() -> regiones.getGroupCount() == 7 && regiones.getChildrenCount(3) > 0, 5000));
        // The commune count of Metropolitana (group 3) is kept as the reference for the two bad
        // answers that follow.
        int comunas = regiones.getChildrenCount(3);

        // Una región sin sus campos: quedan las regiones guardadas, con sus comunas
        otro = Host.servidorQueResponde("[{\"id\":13}]");
        Host.deslizarHaciaAbajo(tirar);
        assertTrue(Host.esperar(() -> !tirar.isRefreshing(), 5000));
        // A region without its fields is rejected as a whole, so the seven stored regions and
        // their communes stay.
        assertEquals(7, regiones.getGroupCount());
        assertEquals(comunas, regiones.getChildrenCount(3));
        otro.stop(0);

        // Regiones que sirven y comunas sin su región: quedan las comunas guardadas
        otro = Host.servidorQueResponde("[{\"id\":13,\"nombre\":\"Metropolitana\",\"simbolo\":\"RM\",\"orden\":1}]");
        Host.deslizarHaciaAbajo(tirar);
        assertTrue(Host.esperar(() -> "Error al obtener comunas".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(tirar.isRefreshing());
        // The single valid region replaces the list. Its id 13 matches the stored communes, so
        // group 0 keeps the count Metropolitana had even though loading the communes failed.
        assertEquals(1, regiones.getGroupCount());
        assertEquals(comunas, regiones.getChildrenCount(0));
        otro.stop(0);
    }

    @Test
    public void dejarLaPantallaAntesDeLaRespuestaNoCierraLaApp() throws Exception {
        // The controller is kept so the test can drive the activity through pause, stop and
        // destroy.
        ActivityController<AgenciasActivity> pantalla = Robolectric.buildActivity(AgenciasActivity.class).setup();
        ExpandableListAdapter regiones = ((ExpandableListView) pantalla.get().findViewById(R.id.exp_listview))
                .getExpandableListAdapter();
        assertTrue(Host.esperar(() -> regiones.getGroupCount() == 7 && regiones.getChildrenCount(3) > 0, 5000));
        Host.deslizarHaciaAbajo(pantalla.get().findViewById(R.id.swipe_container));
        // The refresh is still in flight when the screen is destroyed. The wait that follows lets
        // the answer arrive, and the test passes as long as nothing is thrown.
        pantalla.pause().stop().destroy();
        // La respuesta llega a la pantalla ya cerrada
        Host.esperar(() -> false, 2000);
    }

    // Toca la fila en esa posición de la lista, como el dedo
    private static void tocar(ExpandableListView lista, int posicion) {
        View fila = lista.getChildAt(posicion - lista.getFirstVisiblePosition());
        // performItemClick goes through the list's own click handling with the row's view,
        // position and id, as a real tap would: on a group row it expands the group, and on a
        // commune row it starts the detail.
        lista.performItemClick(fila, posicion, lista.getItemIdAtPosition(posicion));
    }

    private static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }
}
