/*
 * Robolectric tests for the surplus balance screen, which gets a balance from the web stub, stores
 * it in the USUARIO table of BDMasVida and shows it formatted in pesos. Tests overwrite the stored
 * value with guardarExcedente to tell where a shown amount came from: a stored 5 shows as "$ 5",
 * while the stub's 1234567 shows as "$ 1.234.567". The row named USUARIO in ULTIMOUPDATE decides
 * whether the screen asks the server again.
 */
package cl.ralvavia.masvida.excedentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import cl.ralvavia.masvida.Host;
import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.BDMasVida;

import com.sun.net.httpserver.HttpServer;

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
public class SaldoExcedentesActivityTest {

    private ServidorWeb servidor;
    /**
     * Opened on the same Application context the screens use, so writes made here are visible to
     * them.
     */
    private BDMasVida bd;

    @Before
    public void iniciar() throws Exception {
        servidor = Host.iniciarServidor();
        bd = new BDMasVida(RuntimeEnvironment.getApplication());
    }

    @After
    public void detener() {
        servidor.detener();
    }

    @Test
    public void muestraElSaldoDelServidorYLoRefrescaAlDeslizar() throws Exception {
        Host.iniciarSesion("12.345.678-5", "clave123");
        // The stored value is changed before opening; the wait shows the screen replaces it with
        // the server amount.
        guardarExcedente("5");
        Activity pantalla = Robolectric.buildActivity(SaldoExcedentesActivity.class).setup().get();
        assertTrue(Host.esperar(() -> saldo(pantalla).equals("$ 1.234.567"), 5000));

        // Changed again; after the pull-to-refresh the database once more holds the server amount,
        // and the screen shows it.
        guardarExcedente("5");
        Host.deslizarHaciaAbajo(pantalla.findViewById(R.id.swipe_container));
        assertTrue(Host.esperar(() -> excedenteGuardado().equals("1234567"), 5000));
        assertEquals("$ 1.234.567", saldo(pantalla));
    }

    @Test
    public void consultaElSaldoUnaVezAlDia() throws Exception {
        Host.iniciarSesion("12.345.678-5", "clave123");
        Activity pantalla = Robolectric.buildActivity(SaldoExcedentesActivity.class).setup().get();
        assertTrue(Host.esperar(() -> saldo(pantalla).equals("$ 1.234.567"), 5000));

        guardarExcedente("5");
        // A second opening on the same day shows the stored 5 without asking the server.
        assertEquals("$ 5", saldo(Robolectric.buildActivity(SaldoExcedentesActivity.class).setup().get()));

        // Moving the USUARIO last-update date into the past makes the next opening fetch again.
        ContentValues ayer = new ContentValues();
        ayer.put("FECHA", "2000/01/01");
        bd.getWritableDatabase().update("ULTIMOUPDATE", ayer, "NOMBRE = ?", new String[]{"USUARIO"});
        Activity otroDia = Robolectric.buildActivity(SaldoExcedentesActivity.class).setup().get();
        assertTrue(Host.esperar(() -> saldo(otroDia).equals("$ 1.234.567"), 5000));
    }

    @Test
    public void unSaldoNegativoSeMuestraComoCero() throws Exception {
        Host.iniciarSesion("9.876.543-3", "secreta9");
        Activity pantalla = Robolectric.buildActivity(SaldoExcedentesActivity.class).setup().get();
        // This account's balance on the stub is below zero; the screen shows $ 0.
        assertTrue(Host.esperar(() -> saldo(pantalla).equals("$ 0"), 5000));
    }

    @Test
    public void sinServidorOSinRedMuestraElSaldoGuardado() throws Exception {
        Host.iniciarSesion("12.345.678-5", "clave123");
        // With the session ended on the stub, the request fails: the toast appears and the amount
        // stored at login is still shown.
        Host.cerrarSesionEnServidor(servidor);
        Activity pantalla = Robolectric.buildActivity(SaldoExcedentesActivity.class).setup().get();
        assertTrue(Host.esperar(() -> "Error al Obtener Excedentes".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("$ 1.234.567", saldo(pantalla));

        Host.sinRed();
        Activity sinRed = Robolectric.buildActivity(SaldoExcedentesActivity.class).setup().get();
        // Without network the notice text is part of the screen, and the stored amount is still
        // shown.
        assertTrue(Host.esperar(() -> Host.textos(sinRed).contains("Sin conexión a internet"), 2000));
        assertEquals("$ 1.234.567", saldo(sinRed));
    }

    @Test
    public void unaRespuestaNoEsperadaOTardiaNoTrabaLaPantalla() throws Exception {
        Host.iniciarSesion("12.345.678-5", "clave123");
        // An HTML page instead of the expected data: the toast appears, and both the waiting
        // dialog and the refresh spinner are closed.
        HttpServer error = Host.servidorQueResponde("<html>error</html>");
        ActivityController<SaldoExcedentesActivity> controlador = Robolectric.buildActivity(SaldoExcedentesActivity.class).setup();
        Activity pantalla = controlador.get();
        SwipeRefreshLayout deslizable = pantalla.findViewById(R.id.swipe_container);
        assertTrue(Host.esperar(() -> "Error al Obtener Excedentes".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(deslizable.isRefreshing());
        assertEquals("$ 1.234.567", saldo(pantalla));
        error.stop(0);

        //La respuesta del refresco llega con la pantalla ya cerrada
        System.setProperty("masvida.ws.base", servidor.getUrlBase());
        Host.deslizarHaciaAbajo(deslizable);
        // Destroyed while the refresh request is pending. The 1500 wait on a condition that is
        // never true lets the late response arrive, and the case passes if nothing throws.
        controlador.pause().stop().destroy();
        Host.esperar(() -> false, 1500);
    }

    private static String saldo(Activity pantalla) {
        return ((TextView) pantalla.findViewById(R.id.saldo_excedentes)).getText().toString();
    }

    private String excedenteGuardado() {
        // Reads the first column of the first row of getExcedente; at least one row is expected,
        // since the login made earlier stores one.
        Cursor c = bd.getExcedente();
        c.moveToFirst();
        String excedente = c.getString(0);
        c.close();
        return excedente;
    }

    private void guardarExcedente(String excedente) {
        ContentValues data = new ContentValues();
        data.put("EXCEDENTE", excedente);
        // No where clause, so every row of USUARIO gets the value.
        bd.getWritableDatabase().update("USUARIO", data, null, null);
    }
}
