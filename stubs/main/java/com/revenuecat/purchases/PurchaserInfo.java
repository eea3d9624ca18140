package com.revenuecat.purchases;

/** Stand-in for RevenueCat's PurchaserInfo: the user's entitlements. */
public class PurchaserInfo {
    private final EntitlementInfos entitlements;

    PurchaserInfo(EntitlementInfos entitlements) {
        this.entitlements = entitlements;
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }
}
