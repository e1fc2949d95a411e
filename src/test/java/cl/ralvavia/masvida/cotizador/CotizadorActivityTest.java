/*
 * Robolectric tests for the quote screen, which has two tabs: medical consultation at position 0
 * and exams at position 1. Each case starts the web stub, clears the last search kept in Utils
 * statics and logs in. abrir then builds the activity and waits until the comuna, especialidad and
 * examen fields are enabled. Helpers drive the screen as a user would: pestana selects a tab and
 * returns its view, sugerencias types and reads the popup, elegir taps a suggestion, and buscar
 * taps Buscar and waits for rows. Some cases point masvida.ws.base at a failing HttpServer.
 */
package cl.ralvavia.masvida.cotizador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.TextView;

import cl.ralvavia.masvida.Host;
import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.login.LoginActivity;
import cl.ralvavia.masvida.main.MainActivity;
import cl.ralvavia.masvida.utils.Utils;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.ws.ServidorWeb;

@RunWith(RobolectricTestRunner.class)
public class CotizadorActivityTest {

    /**
     * Expected content of the first child of list_container: the fixed prefix, then dd/mm/yyyy
     * hh:mm, with two digits for each part except a four-digit year.
     */
    private static final String FECHA = "Fecha búsqueda: \\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}";

    // Una página de error en vez de los datos: ni JSON ni el XML esperado
    private static final String ILEGIBLE = "<html><body>Error del servidor</html>";

    /**
     * Started in iniciar and stopped in detener; its getUrlBase is used to point masvida.ws.base
     * back at it after a case redirects the app.
     */
    private ServidorWeb servidor;

    @Before
    public void iniciar() throws Exception {
        // La ventana se muestra como en un equipo (si no, Robolectric la deja oculta y no se abren las sugerencias)
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        // Animaciones apagadas (opción del equipo): la barra de Buscar gira sin fin y el looper no acabaría sus cuadros
        ValueAnimator.setDurationScale(0f);
        servidor = Host.iniciarServidor();
        // La última búsqueda vive en estáticos de Utils, que pasan de una prueba a otra
        Utils.limpiarBusqueda();
        // Login comes after the statics are cleared, so every case starts with a session and no
        // saved search.
        Host.iniciarSesion("12.345.678-5", "clave123");
    }

    @After
    public void detener() {
        servidor.detener();
        // Cleared so the window-visibility setting does not stay on for later tests in the same
        // JVM.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    @Test
    public void cotizaUnaConsultaMedicaYLaMuestraAlVolver() throws Exception {
        // First visit: the result rows and the date are kept so a fresh activity can be compared
        // against them.
        View consulta = pestana(abrir(), 0);
        elegir(consulta, R.id.accomuna, "Santi", "Santiago");
        elegir(consulta, R.id.acespecialidad, "medicina", "Medicina General");
        ((EditText) consulta.findViewById(R.id.edprestador)).setText("Carolina");
        // buscar returns only the rows after the date header, so this list means exactly one
        // result row.
        List<String> filas = buscar(consulta);
        assertEquals(Arrays.asList("Dra. Carolina Muñoz Vera | Agustinas 972 of. 504, Santiago | NO | $ 22.000"), filas);
        String fecha = fecha(consulta);
        assertTrue(fecha, fecha.matches(FECHA));

        // A second, separate activity restores the three fields, the date and the rows, which
        // shows the last search outlives the activity that made it.
        View otraVez = pestana(abrir(), 0);
        assertEquals("Santiago", texto(otraVez, R.id.accomuna));
        assertEquals("Medicina General", texto(otraVez, R.id.acespecialidad));
        assertEquals("Carolina", texto(otraVez, R.id.edprestador));
        assertEquals(fecha, fecha(otraVez));
        assertEquals(filas, filas(otraVez));
    }

    @Test
    public void cotizaUnExamen() throws Exception {
        // The exams tab has no provider field; comuna and exam alone give two rows.
        View examenes = pestana(abrir(), 1);
        elegir(examenes, R.id.accomuna, "santiago", "Santiago");
        elegir(examenes, R.id.acexamen, "hemog", "Hemograma completo: 0301045");
        assertEquals(Arrays.asList(
                "Centro Médico Alameda | Av. Alameda 1302, Santiago | SÍ | $ 5.900",
                "Laboratorio Clínico Vital | Huérfanos 1160, Santiago | SÍ | $ 5.200"), buscar(examenes));
        assertTrue(fecha(examenes).matches(FECHA));
    }

    @Test
    public void avisaLosCamposVaciosODesconocidos() throws Exception {
        // avisa requires the specific notice to have been shown and the generic "Error datos
        // ingresados" to be the latest toast, so the specific one comes first.
        CotizadorActivity cotizador = abrir();
        View consulta = pestana(cotizador, 0);
        // With nothing typed, comuna is checked before especialidad.
        avisa(consulta, "Campo comuna vacío");
        campo(consulta, R.id.accomuna).requestFocus();
        // Text close to a comuna but not equal to one is reported as incorrect rather than empty
        // while the field still has focus.
        campo(consulta, R.id.accomuna).setText("Santiag");
        avisa(consulta, "Comuna incorrecta");
        // Al dejar el campo, lo que no es una comuna se borra
        campo(consulta, R.id.acespecialidad).requestFocus();
        assertEquals("", texto(consulta, R.id.accomuna));
        elegir(consulta, R.id.accomuna, "Santi", "Santiago");
        avisa(consulta, "Campo especialidad vacío");
        campo(consulta, R.id.acespecialidad).requestFocus();
        campo(consulta, R.id.acespecialidad).setText("Pediatria");
        avisa(consulta, "Especialidad incorrecta");

        // The exams tab checks in the same order: comuna first, then the exam, which is reached
        // once comuna is chosen from the suggestions.
        View examenes = pestana(cotizador, 1);
        elegir(examenes, R.id.accomuna, "Santi", "Santiago");
        avisa(examenes, "Campo exámen vacío");
        campo(examenes, R.id.acexamen).requestFocus();
        // The exam name without its code does not match, since each catalog entry has the form
        // "name: code".
        campo(examenes, R.id.acexamen).setText("Hemograma completo");
        avisa(examenes, "Exámen incorrecto");
        // No failed validation starts a search, so neither result list has children.
        assertEquals(0, ((LinearLayout) consulta.findViewById(R.id.list_container)).getChildCount());
        assertEquals(0, ((LinearLayout) examenes.findViewById(R.id.list_container)).getChildCount());
    }

    @Test
    public void sugiereLoQueContieneLoEscritoSinDistinguirMayusculasPeroSiTildes() throws Exception {
        CotizadorActivity cotizador = abrir();
        View consulta = pestana(cotizador, 0);
        // Two letters give no list even though the name begins with them; three letters in
        // capitals do give it.
        assertEquals(Collections.emptyList(), sugerencias(consulta, R.id.accomuna, "Ñu"));
        assertEquals(Arrays.asList("Ñuñoa"), sugerencias(consulta, R.id.accomuna, "ÑUÑ"));
        // Without the tildes nothing matches, so accents are not folded.
        assertEquals(Collections.emptyList(), sugerencias(consulta, R.id.accomuna, "nunoa"));
        // "ondes" matches inside the name, so matching is not limited to the start.
        assertEquals(Arrays.asList("Las Condes"), sugerencias(consulta, R.id.accomuna, "ondes"));
        assertEquals(Arrays.asList("Pediatría"), sugerencias(consulta, R.id.acespecialidad, "PEDI"));
        View examenes = pestana(cotizador, 1);
        assertEquals(Arrays.asList("Hemograma completo: 0301045", "Hemoglobina glicosilada: 0302048"),
                sugerencias(examenes, R.id.acexamen, "HEMO"));
        // The numeric code alone also matches, because it is part of the suggestion text.
        assertEquals(Arrays.asList("Hemograma completo: 0301045"), sugerencias(examenes, R.id.acexamen, "0301045"));
    }

    @Test
    public void losCatalogosQuedanTrasElIngresoDeOtroAfiliado() throws Exception {
        // Only the catalog download of this opening matters; the returned activity is not used.
        abrir(); // trae comunas, especialidades y exámenes
        cambiarUsuario();
        Host.iniciarSesion("9.876.543-3", "secreta9");
        // With the network cut, the second user's screen can only offer catalogs stored during the
        // first user's session.
        Host.sinRed();
        CotizadorActivity cotizador = abrir();
        View consulta = pestana(cotizador, 0);
        assertEquals(Arrays.asList("Providencia"), sugerencias(consulta, R.id.accomuna, "provi"));
        assertEquals(Arrays.asList("Pediatría"), sugerencias(consulta, R.id.acespecialidad, "pedi"));
        assertEquals(Arrays.asList("Hemograma completo: 0301045"),
                sugerencias(pestana(cotizador, 1), R.id.acexamen, "hemograma"));
    }

    @Test
    public void siElServidorFallaPideIntentarloNuevamente() throws Exception {
        CotizadorActivity cotizador = abrir();
        View consulta = pestana(cotizador, 0);
        elegir(consulta, R.id.accomuna, "Santi", "Santiago");
        elegir(consulta, R.id.acespecialidad, "medicina", "Medicina General");
        View examenes = pestana(cotizador, 1);
        elegir(examenes, R.id.accomuna, "Santi", "Santiago");
        elegir(examenes, R.id.acexamen, "hemog", "Hemograma completo: 0301045");

        // Port 0 lets the system choose a free port; every path answers status 500 with no body
        // (length -1).
        HttpServer falla = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        falla.createContext("/", intercambio -> {
            intercambio.sendResponseHeaders(500, -1);
            intercambio.close();
        });
        falla.start();
        // The fields were chosen beforehand against the working stub, so validation passes and the
        // search reaches the 500 response.
        System.setProperty("masvida.ws.base", "http://127.0.0.1:" + falla.getAddress().getPort());
        try {
            for (View pestana : Arrays.asList(consulta, examenes)) {
                // Reset for each tab so a toast from the first tab cannot satisfy the check for
                // the second.
                ShadowToast.reset();
                pestana.findViewById(R.id.btn_buscar).performClick();
                assertTrue(Host.esperar(() -> ShadowToast.showedToast("Inténtelo nuevamente"), 5000));
                // A failed quote leaves the result list empty.
                assertEquals(0, ((LinearLayout) pestana.findViewById(R.id.list_container)).getChildCount());
            }
        } finally {
            falla.stop(0);
        }
    }

    @Test
    public void siLasListasLleganIlegiblesLoAvisaYLasDescargaAlVolver() throws Exception {
        // Started before abrir so the first opening's three catalog downloads all receive the HTML
        // page.
        HttpServer ilegible = Host.servidorQueResponde(ILEGIBLE);
        try {
            ShadowToast.reset();
            abrir();
            // Each catalog reports its own error toast.
            for (String aviso : Arrays.asList("Error al obtener comunas", "Error al obtener especialidades",
                    "Error al obtener examenes")) {
                assertTrue(aviso, ShadowToast.showedToast(aviso));
            }
            // Lo que falló no queda como actualizado: la siguiente apertura lo descarga
            System.setProperty("masvida.ws.base", servidor.getUrlBase());
            // Pointing back at the stub, the second opening downloads all three catalogs again,
            // showing that a failed download is not recorded as up to date.
            CotizadorActivity cotizador = abrir();
            ilegible.stop(0);
            // A new unreadable server is started before the refreshes below, so they fail while
            // the catalogs already loaded stay in place.
            ilegible = Host.servidorQueResponde(ILEGIBLE);
            // Y un refresco que llega ilegible no borra lo descargado
            for (int i = 0; i < 2; i++) {
                View pestana = pestana(cotizador, i);
                ShadowToast.reset();
                Host.deslizarHaciaAbajo((ViewGroup) pestana.findViewById(R.id.swipe_container));
                String aviso = i == 0 ? "Error al obtener especialidades" : "Error al obtener examenes";
                assertTrue(aviso, Host.esperar(() -> ShadowToast.showedToast(aviso), 5000));
                assertEquals(Arrays.asList("Providencia"), sugerencias(pestana, R.id.accomuna, "provi"));
            }
            // After both failed refreshes the especialidad and exam catalogs still answer.
            assertEquals(Arrays.asList("Pediatría"), sugerencias(pestana(cotizador, 0), R.id.acespecialidad, "pedi"));
            assertEquals(Arrays.asList("Hemograma completo: 0301045"),
                    sugerencias(pestana(cotizador, 1), R.id.acexamen, "hemograma"));
        } finally {
            ilegible.stop(0);
            // Done in finally so a failing assertion does not leave the app pointing at a stopped
            // server.
            System.setProperty("masvida.ws.base", servidor.getUrlBase());
        }
    }

    @Test
    public void siLaCotizacionLlegaIlegibleLoAvisaYNoLaGuarda() throws Exception {
        CotizadorActivity cotizador = abrir();
        // Text is set directly instead of being chosen from the list; exact catalog values pass
        // validation, as the search then reaches the server.
        campo(pestana(cotizador, 0), R.id.accomuna).setText("Santiago");
        campo(pestana(cotizador, 0), R.id.acespecialidad).setText("Medicina General");
        campo(pestana(cotizador, 1), R.id.accomuna).setText("Santiago");
        campo(pestana(cotizador, 1), R.id.acexamen).setText("Hemograma completo: 0301045");
        HttpServer ilegible = Host.servidorQueResponde(ILEGIBLE);
        try {
            // Como en siElServidorFallaPideIntentarloNuevamente: Robolectric no dibuja los cuadros que acaban el
            // deslizamiento a la pestaña de exámenes, y mientras dura el paginador se queda con los toques
            for (int i = 0; i < 2; i++) {
                View pestana = pestana(cotizador, i);
                ShadowToast.reset();
                pestana.findViewById(R.id.btn_buscar).performClick();
                assertTrue(Host.esperar(() -> ShadowToast.showedToast("Inténtelo nuevamente"), 5000));
                // The progress bar is hidden again after the failure, so the tab is not left
                // looking busy.
                assertEquals(View.INVISIBLE, pestana.findViewById(R.id.progressBar).getVisibility());
            }
        } finally {
            ilegible.stop(0);
            System.setProperty("masvida.ws.base", servidor.getUrlBase());
        }
        // Al volver no se muestra como hecha la búsqueda que falló
        CotizadorActivity otraVez = abrir();
        for (int i = 0; i < 2; i++) {
            assertEquals(0, ((LinearLayout) pestana(otraVez, i).findViewById(R.id.list_container)).getChildCount());
        }
    }

    private static CotizadorActivity abrir() throws Exception {
        // setup runs the activity through resume, and windowFocusChanged(true) gives the window
        // focus. Tab 1 is looked up before tab 0, so the activity is left showing tab 0. abrir
        // fails unless all three fields become enabled while Host.esperar waits.
        CotizadorActivity cotizador = Robolectric.buildActivity(CotizadorActivity.class).setup().windowFocusChanged(true).get();
        View examenes = pestana(cotizador, 1);
        View consulta = pestana(cotizador, 0);
        assertTrue(Host.esperar(() -> campo(consulta, R.id.accomuna).isEnabled()
                && campo(consulta, R.id.acespecialidad).isEnabled() && campo(examenes, R.id.acexamen).isEnabled(), 5000));
        return cotizador;
    }

    // Toca la pestaña (0 consulta médica, 1 exámenes) y devuelve su vista
    private static View pestana(CotizadorActivity cotizador, int posicion) {
        // Finds the CotizadorFragment among the activity's fragments and selects the tab on its
        // TabLayout. It then picks the child fragment by class: CotizadorFragmentCM for 0 and
        // CotizadorFragmentE for any other position. With no match it throws AssertionError.
        for (Fragment fragment : cotizador.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CotizadorFragment) {
                ((TabLayout) fragment.getView().findViewById(R.id.tabs)).getTabAt(posicion).select();
                Class<?> clase = posicion == 0 ? CotizadorFragmentCM.class : CotizadorFragmentE.class;
                for (Fragment hijo : fragment.getChildFragmentManager().getFragments()) {
                    if (clase.isInstance(hijo)) {
                        return hijo.getView();
                    }
                }
            }
        }
        throw new AssertionError("sin pestaña " + posicion);
    }

    private static AutoCompleteTextView campo(View pestana, int id) {
        return (AutoCompleteTextView) pestana.findViewById(id);
    }

    // Escribe en el campo y devuelve las sugerencias que se despliegan
    private static List<String> sugerencias(View pestana, int id, String escrito) {
        AutoCompleteTextView campo = campo(pestana, id);
        // Focus comes before typing so the field filters and opens its popup. If the popup is not
        // showing, the result is an empty list, which is how "no suggestions" is asserted. Each
        // adapter row is rendered with getView and read as a TextView.
        campo.requestFocus();
        campo.setText(escrito);
        List<String> textos = new ArrayList<>();
        if (campo.isPopupShowing()) {
            ListAdapter adaptador = campo.getAdapter();
            for (int i = 0; i < adaptador.getCount(); i++) {
                textos.add(((TextView) adaptador.getView(i, null, null)).getText().toString());
            }
        }
        return textos;
    }

    // Escribe y toca la sugerencia
    private static void elegir(View pestana, int id, String escrito, String opcion) {
        // The index in the returned list is the popup position that performItemClick expects; the
        // latest ListPopupWindow is the one opened by the typing in sugerencias.
        int posicion = sugerencias(pestana, id, escrito).indexOf(opcion);
        assertTrue(opcion, posicion >= 0);
        ListPopupWindow lista = ShadowListPopupWindow.getLatestListPopupWindow();
        lista.performItemClick(posicion);
        // After the tap the field must hold exactly the chosen option.
        assertEquals(opcion, texto(pestana, id));
    }

    private static void avisa(View pestana, String aviso) {
        // Reset first so an earlier toast cannot make the check pass.
        ShadowToast.reset();
        pestana.findViewById(R.id.btn_buscar).performClick();
        assertTrue(aviso, ShadowToast.showedToast(aviso));
        assertEquals("Error datos ingresados", ShadowToast.getTextOfLatestToast());
    }

    // Toca Buscar y devuelve las filas mostradas, tras la fecha
    private static List<String> buscar(View pestana) throws Exception {
        // The list is looked up before the click so the wait can poll its child count.
        LinearLayout lista = pestana.findViewById(R.id.list_container);
        pestana.findViewById(R.id.btn_buscar).performClick();
        assertTrue(Host.esperar(() -> lista.getChildCount() > 0, 5000));
        return filas(pestana);
    }

    private static List<String> filas(View pestana) {
        LinearLayout lista = pestana.findViewById(R.id.list_container);
        List<String> filas = new ArrayList<>();
        // Child 0 is the date header read by fecha, so rows start at 1. Each row joins the four
        // bono_contenido texts with " | ", giving name | address | yes/no | price.
        for (int i = 1; i < lista.getChildCount(); i++) {
            View fila = lista.getChildAt(i);
            filas.add(texto(fila, R.id.bono_contenido1) + " | " + texto(fila, R.id.bono_contenido2) + " | "
                    + texto(fila, R.id.bono_contenido3) + " | " + texto(fila, R.id.bono_contenido4));
        }
        return filas;
    }

    private static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    private static String fecha(View pestana) {
        // Used only after a search or on a reopened screen, where the header exists.
        return ((TextView) ((LinearLayout) pestana.findViewById(R.id.list_container)).getChildAt(0)).getText().toString();
    }

    // Menú principal, "Cambiar usuario", "Si": la sesión se cierra y vuelve el ingreso
    private static void cambiarUsuario() throws Exception {
        // Drives the main menu: the overflow item opens a PopupMenu, its listener is called with
        // the change-user item, and then the dialog's positive button is clicked. Success means
        // the next started activity is LoginActivity. getNextStartedActivity removes each intent
        // it returns, so other started activities are skipped while polling.
        Application app = RuntimeEnvironment.getApplication();
        MainActivity principal = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(principal).clickMenuItem(R.id.menu_overflow);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.cambiarUsuario));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.esperar(() -> {
            Intent siguiente = shadowOf(app).getNextStartedActivity();
            return siguiente != null && LoginActivity.class.getName().equals(siguiente.getComponent().getClassName());
        }, 5000));
    }
}
