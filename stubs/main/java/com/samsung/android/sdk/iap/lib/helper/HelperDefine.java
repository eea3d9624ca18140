package com.samsung.android.sdk.iap.lib.helper;

/**
 * Stand-in for the store vendor's HelperDefine (Samsung IAP library 6.x), which no registry serves:
 * the constants its callers and the other stand-ins use.
 */
public class HelperDefine {
    public static final int DIALOG_TYPE_NONE = 0;
    public static final int DIALOG_TYPE_INVALID_PACKAGE = 2;
    public static final int DIALOG_TYPE_DISABLE_APPLICATION = 3;
    public static final int DIALOG_TYPE_APPS_DETAIL = 4;

    public static final int PASSTHROGUH_MAX_LENGTH = 255;

    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    public static final int IAP_ERROR_INITIALIZATION = -1000;

    public static final int IAP_MODE_TEST_FAILURE = -1;
    public static final int IAP_MODE_PRODUCTION = 0;
    public static final int IAP_MODE_TEST = 1;

    public enum OperationMode {
        OPERATION_MODE_TEST_FAILURE,
        OPERATION_MODE_PRODUCTION,
        OPERATION_MODE_TEST
    }
}
