package com.revenuecat.purchases;

/** Stand-in for RevenueCat's PurchasesErrorCode: the one code the stand-in answers with. */
public enum PurchasesErrorCode {
    StoreProblemError("There was a problem with the store.");

    private final String description;

    PurchasesErrorCode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
