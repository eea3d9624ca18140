/*
 * Holds an error code and message; setError replaces both.
 */
package com.samsung.android.sdk.iap.lib.vo;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;

/** Stand-in for the store vendor's ErrorVo (Samsung IAP library; c.d.a.b.a.a.f.b_2). */
public class ErrorVo {
    private int mErrorCode = HelperDefine.IAP_PAYMENT_IS_CANCELED;
    private String mErrorString = "";

    public void setError(int _errorCode, String _errorString) {
        mErrorCode = _errorCode;
        mErrorString = _errorString;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorString() {
        return mErrorString;
    }
}
