package com.revenuecat.purchases;

/** Stand-in for RevenueCat's EntitlementInfo. Only an active entitlement is ever built (by a test's call). */
public class EntitlementInfo {
    EntitlementInfo() {
    }

    public boolean isActive() {
        return true;
    }
}
