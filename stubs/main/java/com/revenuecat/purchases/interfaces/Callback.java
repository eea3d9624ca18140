package com.revenuecat.purchases.interfaces;

/** Stand-in for RevenueCat's Callback. */
public interface Callback<T> {
    void onReceived(T result);
}
