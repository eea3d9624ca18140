package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import org.json.JSONException;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for RevenueCat's Purchases client (com.revenuecat.purchases, 4.x API), replaced whole:
 * the one served 3.x/4.x version lacks BillingFeature and canMakePayments. Called members only.
 * <p>
 * It answers unpaid: purchaser info has no entitlement, offerings and purchases fail with a store
 * error, canMakePayments answers false. Only a test's own call to {@link #setTestActiveEntitlement}
 * makes it answer paid (that entitlement active, payments possible, a purchase that completes).
 * Answers arrive on the main thread, as the client's do.
 */
public class Purchases {
    private static Purchases sharedInstance;
    private static String testActiveEntitlement;
    private static boolean debugLogsEnabled;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String appUserID;

    private Purchases() {
        appUserID = anonymousID();
    }

    /** Test hook: the entitlement the client reports active; null (the default) answers unpaid. */
    public static void setTestActiveEntitlement(String identifier) {
        testActiveEntitlement = identifier;
    }

    public static void setDebugLogsEnabled(boolean enabled) {
        debugLogsEnabled = enabled;
    }

    public static Purchases configure(Context context, String apiKey) {
        sharedInstance = new Purchases();
        return sharedInstance;
    }

    public static Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("There is no singleton instance. Make sure you configure Purchases before trying to get the default instance.");
        }
        return sharedInstance;
    }

    public static void canMakePayments(Context context, List<BillingFeature> features, final Callback<Boolean> callback) {
        final boolean possible = testActiveEntitlement != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onReceived(possible);
            }
        });
    }

    public String getAppUserID() {
        return appUserID;
    }

    public void identify(String newAppUserID) {
        appUserID = newAppUserID;
    }

    public void reset() {
        appUserID = anonymousID();
    }

    public void getPurchaserInfo(final ReceivePurchaserInfoListener listener) {
        final PurchaserInfo info = purchaserInfo();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceived(info);
            }
        });
    }

    public void restorePurchases(ReceivePurchaserInfoListener listener) {
        getPurchaserInfo(listener);
    }

    public void getOfferings(final ReceiveOfferingsListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(storeError());
            }
        });
    }

    public void purchasePackage(Activity activity, Package packageToPurchase, final MakePurchaseListener listener) {
        final PurchaserInfo info = purchaserInfo();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (testActiveEntitlement == null) {
                    listener.onError(storeError(), false);
                    return;
                }
                try {
                    listener.onCompleted(new Purchase("{\"purchaseState\":1}", ""), info);
                } catch (JSONException e) {
                    listener.onError(storeError(), false);
                }
            }
        });
    }

    private static PurchaserInfo purchaserInfo() {
        return new PurchaserInfo(new EntitlementInfos(testActiveEntitlement));
    }

    private static PurchasesError storeError() {
        return new PurchasesError(PurchasesErrorCode.StoreProblemError, "Billing is not available on this device.");
    }

    private static String anonymousID() {
        return "$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "");
    }
}
