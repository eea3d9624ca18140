package com.revenuecat.purchases;

/** Stand-in for RevenueCat's EntitlementInfos: none, or the one active entitlement a test set. */
public class EntitlementInfos {
    private final String activeIdentifier;

    EntitlementInfos(String activeIdentifier) {
        this.activeIdentifier = activeIdentifier;
    }

    /** The entitlement by its identifier, or null when the user has none by that name. */
    public EntitlementInfo get(String identifier) {
        return identifier.equals(activeIdentifier) ? new EntitlementInfo() : null;
    }
}
