package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (play-services-basement, whose class is left
 * out of the build by tools/android-res.sh): the result code the availability check answers with.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
