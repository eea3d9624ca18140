package com.samsung.android.sdk.iap.lib.activity;

/**
 * Stand-in for the store vendor's PaymentActivity (Samsung IAP library), which no registry serves.
 * A payment never completes here: the screen does what CheckPackageActivity does (shows why in-app
 * purchase cannot run, or, where the store checks pass, ends with IAP_ERROR_INITIALIZATION); when it
 * closes the payment listener gets that error and no purchase.
 */
public class PaymentActivity extends CheckPackageActivity {
}
