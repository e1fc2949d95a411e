/*
 * Shows the branch list loaded by ObtenerSucursales as markers on a MapView, once the map is ready
 * and fine location permission is held. The fragment owns the MapView and forwards each lifecycle
 * callback to it. It saves the map's state in a nested bundle so that a recreated view restores
 * its own camera. firstCreation marks a first creation, the only case where the camera is moved, either to
 * the last known position or to a fixed fallback point. Without the permission, onMapReady only
 * asks for it, through a dialog or directly; a grant then runs onMapReady again.
 */
package cl.ralvavia.masvida.sucursales;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.utils.ObtenerSucursales;
import cl.ralvavia.masvida.utils.SucursalesModel;
import cl.ralvavia.masvida.utils.Utils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class SucursalesCercanasFragment extends Fragment implements OnMapReadyCallback {
    MapView mMapView;
    /**
     * Assigned on each onMapReady; an instance field, so the map and its context go with the
     * fragment.
     */
    private GoogleMap googleMap;
    private final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 123;
    /**
     * Key under which the MapView state is nested inside the fragment's saved state; onCreateView
     * and onSaveInstanceState must use the same key.
     */
    private final String BUNDLE_KEY_MAP_STATE = "mapData";
    private ArrayList<SucursalesModel> sucursales = new ArrayList<>();
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * True only when onCreateView ran without saved state. onMapReady uses it to center the camera
     * on first display only, leaving a restored camera untouched.
     */
    private boolean firstCreation = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sucursales_cercanas, container, false);
        ObtenerSucursales obtenerSucursales = new ObtenerSucursales();
        // Loaded here, before getMapAsync, and read later by addMarkers when the map is ready.
        sucursales = obtenerSucursales.cargarSucursales(getContext(), sucursales);
        mMapView = rootView.findViewById(R.id.mapView);
        mMapView.getMapAsync(this);
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(BUNDLE_KEY_MAP_STATE);
        } else {
            firstCreation = true;
        }
        // The MapView must receive onCreate with its own nested bundle, which is null on first
        // creation, before it can restore or draw.
        mMapView.onCreate(mapViewBundle);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle mapViewBundle = new Bundle();
        // The MapView writes into a fresh bundle that is stored under BUNDLE_KEY_MAP_STATE and
        // read back in onCreateView.
        mMapView.onSaveInstanceState(mapViewBundle);
        outState.putBundle(BUNDLE_KEY_MAP_STATE, mapViewBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Handles only the request code used in onMapReady; any other code goes to the default
        // handling.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("Permisos OK");
                    // Con el permiso concedido el mapa muestra ahora las sucursales y se centra
                    onMapReady(googleMap);
                } else {
                    System.out.println("FINE_LOCATION Denied");
                    Toast.makeText(getContext(), "Acceder ubicación denegado", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine location the map gets no markers, location button or centering; only a
        // permission request is made.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // When the system would not show a rationale, a dialog explains first and its Permitir
            // button makes the request; otherwise the request is made at once.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showMessage("Necesita permitir el acceso a su ubicación", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_FINE_LOCATION);
                    }
                });
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_FINE_LOCATION);
            }
        } else {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            addMarkers();
            // Centering happens only on first creation; a recreated view keeps the camera restored
            // from saved state.
            if (firstCreation) {
                LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                // The passive provider returns the last fix already obtained without starting a
                // new lookup, so the result can be null.
                Location lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (lastLocation != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(10));
                } else {
                    // Fallback when no fix is known: a fixed point shown at a wider zoom of 4
                    // instead of 10.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-33.4718999, -70.9100288)));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(4));
                }
            }
        }
    }

    private void addMarkers() {
        // Adds one marker per loaded branch, all using the ic_marker drawable. Each name and
        // address goes through Utils.isNull before being used as title and snippet.
        int i = 0, length = sucursales.size();
        for (; i < length; i++) {
            googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(sucursales.get(i).getLatitud(), sucursales.get(i).getLongitud()))
                    .title(Utils.isNull(sucursales.get(i).getNombre()))
                    .snippet(Utils.isNull(sucursales.get(i).getDireccion()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)));
        }
    }

    private void showMessage(String message, DialogInterface.OnClickListener onClickListener) {
        // Cancelar has no listener, so it only dismisses the dialog and no permission is
        // requested.
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("Permitir", onClickListener)
                .setNegativeButton("Cancelar", null)
                .create()
                .show();
    }
}
