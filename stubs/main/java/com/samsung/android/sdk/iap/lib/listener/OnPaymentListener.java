package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

/** Stand-in for the store vendor's OnPaymentListener (Samsung IAP library; c.d.a.b.a.a.d.b_2). */
public interface OnPaymentListener {
    void onPayment(ErrorVo _errorVo, PurchaseVo _purchaseVo);
}
