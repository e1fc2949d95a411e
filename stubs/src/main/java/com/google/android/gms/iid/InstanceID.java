/*
 * Stand-in for Google Play services' com.google.android.gms.iid.InstanceID. The library is served by
 * no registry here, and its push service can't be reached. One instance per app hands out a token
 * made on this device, a random UUID kept for the life of the instance, so login has one to send.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;

    private String token;

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
