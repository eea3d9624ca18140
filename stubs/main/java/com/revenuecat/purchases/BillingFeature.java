package com.revenuecat.purchases;

/** Stand-in for RevenueCat's BillingFeature (absent from the served client): the features canMakePayments asks about. */
public enum BillingFeature {
    SUBSCRIPTIONS
}
