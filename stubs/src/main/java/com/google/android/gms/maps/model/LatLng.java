/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.LatLng, part of the maps
 * stand-in (the real maps SDK needs Google Play services on the device).
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
