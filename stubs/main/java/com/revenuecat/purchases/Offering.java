package com.revenuecat.purchases;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for RevenueCat's Offering. Never built here: getOfferings answers with a store error. */
public class Offering {
    private final List<Package> availablePackages = new ArrayList<Package>();

    public List<Package> getAvailablePackages() {
        return availablePackages;
    }
}
