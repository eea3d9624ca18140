package com.revenuecat.purchases.common;

import android.util.Log;

/** Stand-in for RevenueCat's log wrapper (LogWrapper.kt): one debug log line. */
public class LogWrapperKt {
    public static void log(LogIntent intent, String message) {
        Log.d("[Purchases] - " + intent, message);
    }
}
