/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory,
 * part of the maps stand-in (the real maps SDK needs Google Play services on the device).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
