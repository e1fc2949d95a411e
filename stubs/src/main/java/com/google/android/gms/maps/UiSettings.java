/*
 * Stand-in for Google Play services' com.google.android.gms.maps.UiSettings, part of the GoogleMap
 * stand-in (the real one needs Google Play services on the device). It keeps the flag it is given.
 */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean myLocationButtonEnabled = false;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
