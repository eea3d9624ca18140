package com.revenuecat.purchases;

/** Stand-in for RevenueCat's Offerings. Never built here: getOfferings answers with a store error. */
public class Offerings {
    private Offering current;

    public Offering getCurrent() {
        return current;
    }
}
