package com.revenuecat.purchases;

import com.android.billingclient.api.SkuDetails;

/** Stand-in for RevenueCat's Package. Never built here: getOfferings answers with a store error. */
public class Package {
    private SkuDetails product;

    public SkuDetails getProduct() {
        return product;
    }
}
