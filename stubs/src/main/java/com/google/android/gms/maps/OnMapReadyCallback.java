/*
 * Stand-in for Google Play services' com.google.android.gms.maps.OnMapReadyCallback. The real maps
 * SDK needs Google Play services on the device to draw and to call onMapReady, which can't be had
 * here, so the app's map code runs against these plain classes instead.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
