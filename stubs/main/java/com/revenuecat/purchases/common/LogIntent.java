package com.revenuecat.purchases.common;

/** Stand-in for RevenueCat's LogIntent (the kind of a log line); no caller names a kind. */
public enum LogIntent {
}
