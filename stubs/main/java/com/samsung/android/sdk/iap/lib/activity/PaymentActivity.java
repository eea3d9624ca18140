package com.samsung.android.sdk.iap.lib.activity;

import android.os.Bundle;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

import iap.ui.IapActivity;

/**
 * Stand-in for the store vendor's PaymentActivity (Samsung IAP library), which no registry serves.
 * A payment never completes here: the screen shows why in-app purchase cannot run, or, where the
 * store checks pass, ends with IAP_ERROR_INITIALIZATION (no billing service to bind); when it closes
 * the payment listener gets that error and no purchase.
 */
public class PaymentActivity extends IapActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isPurchaseAvailable()) {
            paymentResult.errorCode = HelperDefine.IAP_ERROR_INITIALIZATION;
            finish();
        }
    }

    @Override
    public void onDestroy() {
        ErrorVo errorVo = new ErrorVo();
        errorVo.setError(paymentResult.errorCode, paymentResult.errorString);
        helper.iapHelper.answerPending(errorVo);
        super.onDestroy();
    }
}
