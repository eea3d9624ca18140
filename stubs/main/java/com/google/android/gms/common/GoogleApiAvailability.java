package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (play-services-base, whose class is left
 * out of the build by tools/android-res.sh). It reports Play services available, so the Google
 * account and the Classroom / Drive / Gmail clients can be used.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** The stand-in reports no error, so there is none for the user to resolve. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}
