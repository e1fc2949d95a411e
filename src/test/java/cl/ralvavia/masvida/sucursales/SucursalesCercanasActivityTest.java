/*
 * Tests the nearby-branches map screen. With no location permission, it must show an explanation
 * dialog and no markers, and a denied request must end in a toast. With the permission, it must
 * put one marker per stored branch. The camera must centre on the last known location at zoom 10,
 * or on a fixed point at zoom 4 when no location is known. The map is the GoogleMap stub, whose
 * markers and camera the tests read back after the activity has set them.
 */
package cl.ralvavia.masvida.sucursales;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import cl.ralvavia.masvida.Host;
import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.BDMasVida;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ws.ServidorWeb;

@RunWith(RobolectricTestRunner.class)
public class SucursalesCercanasActivityTest {

    private ServidorWeb servidor;
    private Application app;

    @Before
    public void iniciar() throws Exception {
        servidor = Host.iniciarServidor();
        // The Robolectric application is kept so each test can grant permissions and set a last
        // known location on its shadows before building the activity.
        app = RuntimeEnvironment.getApplication();
        Host.iniciarSesion("12.345.678-5", "clave123");
        BDMasVida bd = new BDMasVida(app);
        // Setup waits until the local database lists all 14 branches, which every marker count
        // below relies on. Each poll closes its Cursor, so the repeated queries leave none open.
        assertTrue(Host.esperar(() -> {
            Cursor c = bd.listarSucursales();
            int n = c.getCount();
            c.close();
            return n == 14;
        }, 5000));
    }

    @After
    public void detener() {
        servidor.detener();
    }

    @Test
    public void sinPermisoPideAccederALaUbicacion() throws Exception {
        Activity pantalla = Robolectric.buildActivity(SucursalesCercanasActivity.class).setup().get();
        ShadowActivity.PermissionsRequest pedido = pedirPermiso(pantalla);
        //El usuario lo niega: la plataforma entrega la respuesta a la actividad
        pantalla.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Only the toast is checked after the denial; pedirPermiso has already asserted that the
        // map had no markers before the request.
        assertEquals("Acceder ubicación denegado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alPermitirLaUbicacionMuestraLasSucursalesYCentra() throws Exception {
        Activity pantalla = Robolectric.buildActivity(SucursalesCercanasActivity.class).setup().get();
        ShadowActivity.PermissionsRequest pedido = pedirPermiso(pantalla);
        //El usuario lo permite
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is set on the application before the result is delivered, so any permission
        // check made while handling the result sees it granted, as it would after a real grant.
        pantalla.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        GoogleMap mapa = mapa(pantalla);
        // No last known location is set in this test, so after the grant the camera ends at the
        // fixed point and zoom 4, the same fallback sinUbicacionConocidaCentraEnElPuntoFijo
        // checks.
        assertEquals(14, mapa.getMarkers().size());
        assertEquals(-33.4718999, mapa.getCameraPosition().target.latitude, 1e-9);
        assertEquals(4, mapa.getCameraPosition().zoom, 0);
    }

    @Test
    public void conPermisoMuestraLasSucursalesYCentraEnLaUltimaUbicacion() throws Exception {
        // The permission is granted and a PASSIVE_PROVIDER location is stored as the last known
        // one before the activity is built, so the activity finds both when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location ubicacion = new Location(LocationManager.PASSIVE_PROVIDER);
        ubicacion.setLatitude(-33.4378);
        ubicacion.setLongitude(-70.6505);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, ubicacion);

        GoogleMap mapa = mapa(Robolectric.buildActivity(SucursalesCercanasActivity.class).setup().get());
        assertEquals(14, mapa.getMarkers().size());
        // The map stub keeps markers in the order of the addMarker calls, so index 0 is the first
        // branch the activity added.
        assertEquals("Agencia Antofagasta", mapa.getMarkers().get(0).getTitle());
        assertEquals("Av. Grecia 1250, Antofagasta", mapa.getMarkers().get(0).getSnippet());
        assertEquals(-23.6509, mapa.getMarkers().get(0).getPosition().latitude, 1e-9);
        CameraPosition camara = mapa.getCameraPosition();
        // The target must equal the stored location within 1e-9 and the zoom must be exactly 10,
        // since the map stub stores the float it is given unchanged.
        assertEquals(-33.4378, camara.target.latitude, 1e-9);
        assertEquals(-70.6505, camara.target.longitude, 1e-9);
        assertEquals(10, camara.zoom, 0);
    }

    @Test
    public void sinUbicacionConocidaCentraEnElPuntoFijo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted but no last known location exists, which selects the fallback
        // centre instead of a device position.
        GoogleMap mapa = mapa(Robolectric.buildActivity(SucursalesCercanasActivity.class).setup().get());
        CameraPosition camara = mapa.getCameraPosition();
        assertEquals(-33.4718999, camara.target.latitude, 1e-9);
        assertEquals(-70.9100288, camara.target.longitude, 1e-9);
        assertEquals(4, camara.zoom, 0);
    }

    // El aviso pide el permiso y su botón Permitir lo pide al sistema
    private static ShadowActivity.PermissionsRequest pedirPermiso(Activity pantalla) throws Exception {
        // The dialog is only waited for here, not assumed, because it need not be showing yet when
        // setup returns.
        assertTrue(Host.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000));
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Necesita permitir el acceso a su ubicación", shadowOf(dialogo).getMessage().toString());
        // No markers may exist before the permission is settled; both callers rely on this check
        // having run.
        assertTrue(mapa(pantalla).getMarkers().isEmpty());

        // Tapping the positive button must make the activity request ACCESS_FINE_LOCATION. The
        // shadow activity only records the request and does not answer it.
        Host.tocar(dialogo.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Host.esperar(() -> shadowOf(pantalla).getLastRequestedPermission() != null, 2000));
        ShadowActivity.PermissionsRequest pedido = shadowOf(pantalla).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, pedido.requestedPermissions);
        // The request is returned so the caller can deliver its own grant or denial with the same
        // request code and permission array.
        return pedido;
    }

    private static GoogleMap mapa(Activity pantalla) throws Exception {
        // A one-element array lets the lambda store the map, since a lambda cannot assign a local
        // variable.
        GoogleMap[] mapa = new GoogleMap[1];
        ((MapView) pantalla.findViewById(R.id.mapView)).getMapAsync(m -> mapa[0] = m);
        // The MapView stub posts onMapReady to the main looper instead of calling it at once, so
        // the map is only set after that looper runs; the wait covers that delay.
        assertTrue(Host.esperar(() -> mapa[0] != null, 2000));
        return mapa[0];
    }
}
