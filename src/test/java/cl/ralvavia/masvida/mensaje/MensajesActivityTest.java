/*
 * Robolectric tests drive the messages screen against a per-test stub web server on a fixed screen
 * size. Each test logs in through Host, discards the intent login started, builds MensajesActivity
 * and works its ListView the way a finger would: tapping titles, long-pressing to select, dragging
 * seek bars and firing the pull-to-refresh listener. They check loading and the offline fallback,
 * marking read, deleting along with attachment files, answering confirmations, opening downloaded
 * attachments, reloading on a notification broadcast, and what survives a new login. They also
 * check attachment paths that leave the folder, and the failure toasts when the server rejects a
 * request or answers with something else.
 */
package cl.ralvavia.masvida.mensaje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cl.ralvavia.masvida.Host;
import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.BDMasVida;
import cl.ralvavia.masvida.utils.Utils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ws.ServidorWeb;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class MensajesActivityTest {

    private ServidorWeb servidor;
    private Application app;
    private BDMasVida bd;
    private File carpeta;
    private ActivityController<MensajesActivity> controlador;
    private ListView lista;

    @Before
    public void iniciar() throws Exception {
        servidor = Host.iniciarServidor();
        app = RuntimeEnvironment.getApplication();
        bd = new BDMasVida(app);
        // Attachments are expected under this folder on external storage; tests write files here
        // to see whether deletes remove them.
        carpeta = new File(Environment.getExternalStorageDirectory(), "AdjuntosMasvida");
        //El LocalBroadcastManager de la biblioteca guarda la aplicacion de la prueba anterior
        Field instancia = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instancia.setAccessible(true);
        instancia.set(null, null);
    }

    @After
    public void detener() {
        servidor.detener();
    }

    @Test
    public void muestraLosMensajesDelServidorRecargaYSinRedLosGuardados() throws Exception {
        iniciarSesion("12.345.678-5", "clave123");
        abrir();
        // Eight messages for this account: rows 0 and 7 must carry these titles, and all eight
        // must also be stored locally.
        assertTrue(Host.esperar(() -> lista.getCount() == 8, 5000));
        assertEquals("Confirmación de toma de muestra", titulo(0).getText().toString());
        assertEquals("Bienvenida", titulo(7).getText().toString());
        assertEquals(8, contar(bd.listarMensajes()));

        //Sin mensajes guardados, tirar la lista los vuelve a traer del servidor
        bd.truncateMensaje();
        // tirarHaciaAbajo marks the layout as refreshing, so the wait below also proves the screen
        // switched the spinner off after the reload stored all eight again.
        tirarHaciaAbajo();
        SwipeRefreshLayout swipe = controlador.get().findViewById(R.id.swipe_container);
        assertTrue(Host.esperar(() -> contar(bd.listarMensajes()) == 8 && !swipe.isRefreshing(), 5000));

        // The screen is destroyed and rebuilt without network, so the list must come from the
        // stored rows and a no-connection notice must appear.
        controlador.pause().stop().destroy();
        Host.sinRed();
        abrir();
        assertEquals(8, lista.getCount());
        assertEquals("Confirmación de toma de muestra", titulo(0).getText().toString());
        assertTrue(hayTexto("Sin conexión a internet"));
    }

    @Test
    public void marcaLeidoEnElServidorOSinRedLoGuardaParaSincronizar() throws Exception {
        iniciarSesion("12.345.678-5", "clave123");
        abrir();
        assertTrue(Host.esperar(() -> lista.getCount() == 8, 5000));
        // Unread titles are drawn white and read ones black, which is how these checks tell the
        // read state.
        assertEquals(Color.WHITE, titulo(posicion(106)).getCurrentTextColor());
        tocar(106);
        assertTrue(Host.esperar(() -> titulo(posicion(106)).getCurrentTextColor() == Color.BLACK, 5000));
        // Estado 1 on the server means read; offline, 104 stays at 0 there while it is marked read
        // locally.
        assertEquals(1, estadoEnServidor(106));

        Host.sinRed();
        tocar(104);
        assertTrue(bd.leido(104L));
        assertEquals("Mensaje marcado como leído", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.BLACK, titulo(posicion(104)).getCurrentTextColor());
        assertEquals(0, estadoEnServidor(104));
    }

    @Test
    public void eliminaEnElServidorConSusArchivosOSinRedLoOculta() throws Exception {
        iniciarSesion("12.345.678-5", "clave123");
        abrir();
        assertTrue(Host.esperar(() -> lista.getCount() == 8, 5000));
        // A local attachment file of message 106 is written so the delete can be seen removing it.
        File adjunto = escribir(new File(carpeta, "cartola_excedentes_2024.pdf"), "%PDF");
        //Una eliminacion cancelada no se lleva ese mensaje en la siguiente
        seleccionarYEliminar(104);
        // Cancelling must clear the selection, so 104 is not carried into the next deletion of 106
        // and 107.
        Host.tocar(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));

        eliminar(106, 107);
        // Eight rows minus the two deleted leaves six, both in the list and in the local table.
        assertTrue(Host.esperar(() -> lista.getCount() == 6, 5000));
        assertTrue(servidor.mensaje(106).getBoolean("eliminado"));
        assertTrue(servidor.mensaje(107).getBoolean("eliminado"));
        assertFalse(servidor.mensaje(104).getBoolean("eliminado"));
        assertEquals(6, contar(bd.listarMensajesAll()));
        assertTrue(bd.listarAdjuntos(106).isEmpty());
        assertFalse(adjunto.exists());

        File comprobante = escribir(new File(carpeta, "comprobante_reembolso_88412.pdf"), "%PDF");
        Host.sinRed();
        // Offline, deleting 102 hides it from the list and removes its local file, but only
        // records it in the pending-deletes table; the server still has it.
        eliminar(102);
        assertEquals(5, lista.getCount());
        assertEquals(-1, posicion(102));
        assertFalse(comprobante.exists());
        Cursor c = bd.listarMensajesEliminados();
        assertTrue(c.moveToFirst());
        // Column 0 of the pending-deletes cursor holds the message id.
        assertEquals(102, c.getLong(0));
        c.close();
        assertFalse(servidor.mensaje(102).getBoolean("eliminado"));
    }

    @Test
    public void respondeUnaConfirmacionYQuedaLeidaEnElServidor() throws Exception {
        iniciarSesion("15.873.429-K", "ana2025");
        abrir();
        assertTrue(Host.esperar(() -> lista.getCount() == 3, 5000));
        // Dragging the affirmative bar of confirmation 303 to its end sends the answer; afterwards
        // the server holds respuestamsj S, the bar stays full and disabled, and the negative bar
        // is hidden.
        deslizar(fila(posicion(303)).findViewById(R.id.seekbar_affirmative));
        assertTrue(Host.esperar(() -> titulo(posicion(303)).getCurrentTextColor() == Color.BLACK, 5000));
        assertEquals(1, estadoEnServidor(303));
        assertEquals("S", servidor.mensaje(303).getString("respuestamsj"));
        View fila = fila(posicion(303));
        SeekBar aceptar = fila.findViewById(R.id.seekbar_affirmative);
        assertEquals(100, aceptar.getProgress());
        assertFalse(aceptar.isEnabled());
        assertEquals(View.GONE, fila.findViewById(R.id.seekbar_negative).getVisibility());
        assertTrue(ShadowToast.showedToast("Confirmación de hora dermatológica aceptado"));
    }

    @Test
    public void abreLosAdjuntosDescargadosOAvisaSiNadaLosAbre() throws Exception {
        // A fake activity that handles ACTION_VIEW for application/pdf gives the PDF attachment a
        // viewer while the text one has none.
        ComponentName visor = new ComponentName("org.visor", "org.visor.VerPdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(visor);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(visor, filtro);
        iniciarSesion("12.345.678-5", "clave123");
        abrir();
        assertTrue(Host.esperar(() -> lista.getCount() == 8, 5000));

        // Dragging the bar of the first attachment of 106 downloads it into the attachments folder
        // and opens it with a file URI and its MIME type.
        deslizar(barraAdjunto(106, 0));
        assertTrue(Host.esperar(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent abierto = shadowOf(app).getNextStartedActivity();
        File pdf = new File(carpeta, "cartola_excedentes_2024.pdf");
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals(Uri.fromFile(pdf), abierto.getData());
        assertEquals("application/pdf", abierto.getType());
        assertTrue(leer(pdf).startsWith("%PDF-1.4"));

        // The second attachment, a text file, is still downloaded, but with no matching activity
        // the screen shows a toast and starts nothing.
        deslizar(barraAdjunto(106, 1));
        assertTrue(Host.esperar(() -> "No se encontró aplicación para abrir el archivo".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(leer(new File(carpeta, "detalle_movimientos.txt")).startsWith("Detalle de movimientos 2024"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void recargaAlLlegarUnaNotificacion() throws Exception {
        iniciarSesion("12.345.678-5", "clave123");
        // A pending notification count of 1 and a stored date for MENSAJE; opening the screen is
        // expected to reset the count to 0.
        Utils.setFecha("MENSAJE", app);
        Utils.setContador(app, 1);
        abrir();
        assertTrue(Host.esperar(() -> lista.getCount() == 8, 5000));
        assertEquals(0, Utils.obtenerContador(app));

        //Una seleccion dejada con Atras no detiene las recargas
        Host.presionar(titulo(posicion(107)), ViewConfiguration.getLongPressTimeout() * 2);
        assertTrue(lista.isItemChecked(posicion(107)));
        for (int accion : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Back is dispatched as a down then up pair on the decor view, which must end
            // selection mode and uncheck the row.
            controlador.get().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(accion, KeyEvent.KEYCODE_BACK));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lista.getCheckedItemCount());
        bd.truncateMensaje();
        Utils.setContador(app, 2);
        // The update broadcast must reload the emptied table from the server; after three more
        // seconds of main-looper time the counter set to 2 must be back at 0.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("update"));
        assertTrue(Host.esperar(() -> contar(bd.listarMensajes()) == 8, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, Utils.obtenerContador(app));
    }

    @Test
    public void eliminadosSiguenOcultosYLeidosSobrevivenAlNuevoIngreso() throws Exception {
        //Leido sin red antes de un nuevo ingreso, que limpia la base con truncateAll
        bd.setMensajeLeido(107L);
        iniciarSesion("12.345.678-5", "clave123");
        // Marked deleted after login but before opening, so 104 must stay hidden, leaving seven
        // rows, without the server being told.
        bd.setMensajeEliminado(104L);
        abrir();
        assertTrue(Host.esperar(() -> lista.getCount() == 7, 5000));
        assertEquals(-1, posicion(104));
        assertFalse(servidor.mensaje(104).getBoolean("eliminado"));
        assertEquals(0, estadoEnServidor(107));
        assertEquals(Color.BLACK, titulo(posicion(107)).getCurrentTextColor());
        // 108 is left untouched and stays drawn as unread.
        assertEquals(Color.WHITE, titulo(posicion(108)).getCurrentTextColor());
    }

    @Test
    public void adjuntoFueraDeLaCarpetaNoSeDescargaNiSeBorra() throws Exception {
        iniciarSesion("12.345.678-5", "clave123");
        abrir();
        assertTrue(Host.esperar(() -> lista.getCount() == 8, 5000));
        File fuera = new File(carpeta.getParentFile(), "fuera.txt");
        // Adds to message 106 a third attachment, id 9001, whose name climbs out of the
        // attachments folder with "../"; its target would be fuera.txt beside the folder.
        bd.setMensajesAdj(9001, 106, "../fuera.txt", servidor.getUrlBase() + "/archivos/5003/x.txt", 10);
        //Al volver a la fila, la lista la arma de nuevo con el adjunto agregado
        fila(lista.getCount() - 1);
        SeekBar barra = barraAdjunto(106, 2);
        deslizar(barra);
        // The drag must be undone, and no file may appear outside the folder within a second.
        assertEquals(0, barra.getProgress());
        assertFalse(Host.esperar(fuera::exists, 1000));

        escribir(fuera, "ajeno");
        File dentro = escribir(new File(carpeta, "cartola_excedentes_2024.pdf"), "%PDF");
        // Deleting the attachments of 106 removes the file inside the folder and leaves the
        // outside one, reached by the climbing name, in place.
        Utils.deleteAdjuntos(106, app);
        assertTrue(fuera.exists());
        assertFalse(dentro.exists());
    }

    @Test
    public void siElServidorRechazaLaRespuestaLaBarraVuelveAlInicio() throws Exception {
        iniciarSesion("12.345.678-5", "clave123");
        abrir();
        assertTrue(Host.esperar(() -> lista.getCount() == 8, 5000));
        // The stored session key is replaced with a value the stub server does not accept, so the
        // next answer fails.
        app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit().putString("claveWS", "vencida").commit();
        SeekBar rechazar = fila(posicion(105)).findViewById(R.id.seekbar_negative);
        //La confirmacion 103 se dibuja despues de la 105, la que se desliza
        assertTrue(lista.getLastVisiblePosition() >= posicion(103));
        deslizar(rechazar);
        assertTrue(Host.esperar(() -> "No se pudo enviar respuesta".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the rejected answer the bar returns to 0 and the server's respuestamsj for 105
        // stays empty.
        assertEquals(0, rechazar.getProgress());
        assertEquals("", servidor.mensaje(105).getString("respuestamsj"));
    }

    @Test
    public void unaRespuestaQueNoEsDelServicioSeMuestraComoFallo() throws Exception {
        iniciarSesion("12.345.678-5", "clave123");
        abrir();
        assertTrue(Host.esperar(() -> lista.getCount() == 8, 5000));
        // From here every request reaches a server answering with an HTML page; the finally block
        // stops it and points masvida.ws.base back at the stub server so later tests use it.
        HttpServer roto = Host.servidorQueResponde("<html>Error</html>");
        try {
            SeekBar aceptar = fila(posicion(105)).findViewById(R.id.seekbar_affirmative);
            deslizar(aceptar);
            assertTrue(Host.esperar(() -> "No se pudo enviar respuesta".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertEquals(0, aceptar.getProgress());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // Marking read, deleting and reloading must each show their own failure toast and
            // close the last dialog, and the list keeps its eight rows.
            tocar(106);
            assertTrue(Host.esperar(() -> "No se pudo marcar el mensaje".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            eliminar(107);
            assertTrue(Host.esperar(() -> "No se pudo eliminar el mensaje".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            tirarHaciaAbajo();
            assertTrue(Host.esperar(() -> "Error al obtener mensajes".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertEquals(8, lista.getCount());
        } finally {
            roto.stop(0);
            System.setProperty("masvida.ws.base", servidor.getUrlBase());
        }
    }

    @Test
    public void dejarLaPantallaConUnaDescargaPendienteNoFalla() throws Exception {
        iniciarSesion("12.345.678-5", "clave123");
        abrir();
        assertTrue(Host.esperar(() -> lista.getCount() == 8, 5000));
        tirarHaciaAbajo();
        controlador.pause().stop().destroy();
        //La respuesta llega con la pantalla ya cerrada
        Host.esperar(() -> false, 1500);
    }

    private void iniciarSesion(String rut, String pass) throws Exception {
        Host.iniciarSesion(rut, pass);
        // Consumes the intent the login flow started, so later getNextStartedActivity checks see
        // only what the messages screen starts.
        shadowOf(app).getNextStartedActivity();
    }

    private void abrir() {
        // A new activity on each call; setup runs it through create, start and resume, and idling
        // lets its first load get posted.
        controlador = Robolectric.buildActivity(MensajesActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        lista = controlador.get().findViewById(R.id.list_mensaje);
    }

    private int posicion(long id) {
        // Maps a message id to its list position through the adapter's item ids, or -1 when the id
        // is not listed, as checked after deletions.
        for (int i = 0; i < lista.getCount(); i++) {
            if (lista.getItemIdAtPosition(i) == id) {
                return i;
            }
        }
        return -1;
    }

    //La fila tal como se ve, desplazando la lista hasta ella
    private View fila(int posicion) {
        lista.setSelection(posicion);
        shadowOf(Looper.getMainLooper()).idle();
        // ListView children are only the visible rows, indexed from the first visible one: for
        // position 5 with first visible 3 the row is child 2.
        return lista.getChildAt(posicion - lista.getFirstVisiblePosition());
    }

    private TextView titulo(int posicion) {
        return fila(posicion).findViewById(R.id.mensaje_titulo);
    }

    private SeekBar barraAdjunto(long id, int i) {
        // The i-th attachment row of the message, in layout order, and the seek bar inside it.
        LinearLayout adjuntos = fila(posicion(id)).findViewById(R.id.mensaje_adjuntos);
        return adjuntos.getChildAt(i).findViewById(R.id.seekbar);
    }

    //Toque del dedo en el titulo de la fila, fuera de sus barras
    private void tocar(long id) {
        Host.tocar(titulo(posicion(id)));
    }

    //Mantener presionado el primero (modo de seleccion), tocar los demas y Eliminar
    private void seleccionarYEliminar(long... ids) {
        Host.presionar(titulo(posicion(ids[0])), ViewConfiguration.getLongPressTimeout() * 2);
        for (int i = 1; i < ids.length; i++) {
            tocar(ids[i]);
        }
        Host.tocar(vistaConTexto(controlador.get().getWindow().getDecorView(), "Eliminar"));
    }

    private void eliminar(long... ids) {
        seleccionarYEliminar(ids);
        Host.tocar(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    //El dedo arrastra la barra de su inicio a su final, en pasos cortos, a traves de la ventana
    private void deslizar(SeekBar barra) {
        int[] xy = new int[2];
        barra.getLocationInWindow(xy);
        // Starts just inside the left padding at the bar's vertical middle, in window coordinates
        // because the events go to the root view.
        float x = xy[0] + barra.getPaddingLeft(), y = xy[1] + barra.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        barra.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves 4 pixels per event, so a 300-pixel bar takes about 75 moves; all events share one
        // timestamp.
        for (; x < xy[0] + barra.getWidth(); x += 4) {
            barra.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        barra.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tirarHaciaAbajo() throws Exception {
        SwipeRefreshLayout swipe = controlador.get().findViewById(R.id.swipe_container);
        // The listener field is read by reflection so the refresh can be fired without simulating
        // the pull gesture.
        Field campo = SwipeRefreshLayout.class.getDeclaredField("mListener");
        campo.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) campo.get(swipe)).onRefresh();
    }

    private int estadoEnServidor(long id) {
        try {
            return servidor.mensaje(id).getInt("estado");
        } catch (Exception e) {
            // Any exception from reading the state becomes an AssertionError, so callers need no
            // handling.
            throw new AssertionError(e);
        }
    }

    private boolean hayTexto(String texto) {
        return vistaConTexto(controlador.get().getWindow().getDecorView(), texto) != null;
    }

    /**
     * Depth-first search from the given view, returning the first TextView whose whole text equals
     * texto, or null if none does.
     */
    private static View vistaConTexto(View vista, String texto) {
        if (vista instanceof TextView && texto.equals(((TextView) vista).getText().toString())) {
            return vista;
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                View encontrada = vistaConTexto(((ViewGroup) vista).getChildAt(i), texto);
                if (encontrada != null) {
                    return encontrada;
                }
            }
        }
        return null;
    }

    private static int contar(Cursor c) {
        // Counts the rows and closes the cursor.
        int n = c.getCount();
        c.close();
        return n;
    }

    private static File escribir(File archivo, String contenido) throws Exception {
        // Creates the attachments folder if missing, then writes the content as UTF-8, replacing
        // any earlier file.
        archivo.getParentFile().mkdirs();
        Files.write(archivo.toPath(), contenido.getBytes(StandardCharsets.UTF_8));
        return archivo;
    }

    private static String leer(File archivo) throws Exception {
        return new String(Files.readAllBytes(archivo.toPath()), StandardCharsets.UTF_8);
    }
}
