// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm, not served).
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    /**
     * The scope of an InstanceID token for GCM.
     */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
