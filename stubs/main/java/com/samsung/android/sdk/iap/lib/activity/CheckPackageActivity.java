package com.samsung.android.sdk.iap.lib.activity;

import android.os.Bundle;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

import iap.ui.IapActivity;

/**
 * Stand-in for the store vendor's CheckPackageActivity (Samsung IAP library), which no registry
 * serves. It shows why in-app purchase cannot run (no store, store disabled, invalid store), and when
 * it closes it answers the request that opened it (IapHelper) with that error. Where the store checks
 * pass, its billing service still cannot be bound here, so the answer is IAP_ERROR_INITIALIZATION.
 */
public class CheckPackageActivity extends IapActivity {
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
