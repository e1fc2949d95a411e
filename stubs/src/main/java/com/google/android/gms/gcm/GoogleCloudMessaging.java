/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging. The GCM
 * library is served by no registry here, and the push service it talks to can't be reached; the
 * app only reads the scope under which InstanceID makes its token.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
