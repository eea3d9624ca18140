package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.sdk.iap.lib.activity.CheckPackageActivity;
import com.samsung.android.sdk.iap.lib.activity.PaymentActivity;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;

import iap.core.PurchaseUtils;

/**
 * Stand-in for the store vendor's IapHelper (Samsung IAP library 6.x, obfuscated in the recovered
 * code as c.d.a.b.a.a.c.e_2), which no registry serves. Called members only.
 * <p>
 * It answers unpaid. Without the vendor's store on the device a request opens CheckPackageActivity,
 * and the request is answered with that screen's error when it closes; with the store present, its
 * billing service still cannot be bound here, so the request is answered with
 * IAP_ERROR_INITIALIZATION. Lists come back empty, a payment never completes. Only a test's own call
 * to {@link #setOwnedProductsForTest} makes getOwnedList answer with owned items.
 */
public class IapHelper extends HelperDefine {
    private static final String TAG = IapHelper.class.getSimpleName();

    private static IapHelper mInstance = null;
    private static ArrayList<OwnedProductVo> mTestOwnedProducts = null;

    private Context mContext;
    private int mMode = IAP_MODE_PRODUCTION;
    private Answer mPendingAnswer = null;

    /** The answer a request is waiting for. */
    private interface Answer {
        void send(ErrorVo errorVo);
    }

    private IapHelper(Context _context) {
        mContext = _context.getApplicationContext();
    }

    public static IapHelper getInstance(Context _context) {
        if (mInstance == null) {
            mInstance = new IapHelper(_context);
        } else {
            mInstance.mContext = _context.getApplicationContext();
        }
        return mInstance;
    }

    /** Test hook: owned items that getOwnedList answers with; null (the default) answers unpaid. */
    public static void setOwnedProductsForTest(ArrayList<OwnedProductVo> ownedProducts) {
        mTestOwnedProducts = ownedProducts;
    }

    public void setOperationMode(OperationMode _mode) {
        if (_mode == OperationMode.OPERATION_MODE_TEST) {
            mMode = IAP_MODE_TEST;
        } else if (_mode == OperationMode.OPERATION_MODE_TEST_FAILURE) {
            mMode = IAP_MODE_TEST_FAILURE;
        } else {
            mMode = IAP_MODE_PRODUCTION;
        }
    }

    public void getProductsDetails(String _productIds, final OnGetProductsDetailsListener _onGetProductsDetailsListener) {
        request(new Answer() {
            @Override
            public void send(ErrorVo errorVo) {
                _onGetProductsDetailsListener.onGetProducts(errorVo, new ArrayList<ProductVo>());
            }
        });
    }

    public void getOwnedList(String _productType, final OnGetOwnedListListener _onGetOwnedListListener) {
        if (mTestOwnedProducts != null) {
            ErrorVo errorVo = new ErrorVo();
            errorVo.setError(IAP_ERROR_NONE, "");
            _onGetOwnedListListener.onGetOwnedProducts(errorVo, new ArrayList<OwnedProductVo>(mTestOwnedProducts));
            return;
        }
        request(new Answer() {
            @Override
            public void send(ErrorVo errorVo) {
                _onGetOwnedListListener.onGetOwnedProducts(errorVo, new ArrayList<OwnedProductVo>());
            }
        });
    }

    public void startPayment(String _itemId, String _passThroughParam, boolean _showSuccessDialog,
                             final OnPaymentListener _onPaymentListener) {
        if (_passThroughParam != null && _passThroughParam.getBytes().length > PASSTHROGUH_MAX_LENGTH) {
            Log.e(TAG, "PassThroughParam length exceeded (MAX " + PASSTHROGUH_MAX_LENGTH + ")");
            return;
        }
        mPendingAnswer = new Answer() {
            @Override
            public void send(ErrorVo errorVo) {
                _onPaymentListener.onPayment(errorVo, null);
            }
        };
        Intent intent = new Intent(mContext, PaymentActivity.class);
        intent.putExtra("ItemId", _itemId);
        intent.putExtra("PassThroughParam",
                _passThroughParam != null ? Base64.encodeToString(_passThroughParam.getBytes(), Base64.DEFAULT) : "");
        intent.putExtra("ShowSuccessDialog", _showSuccessDialog);
        intent.putExtra("ShowErrorDialog", true);
        intent.putExtra("OperationMode", mMode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /** Called by CheckPackageActivity and PaymentActivity when they close: answers the waiting request. */
    public void answerPending(ErrorVo errorVo) {
        Answer answer = mPendingAnswer;
        mPendingAnswer = null;
        if (answer != null) {
            answer.send(errorVo);
        }
    }

    private void request(Answer answer) {
        int dialogType;
        if (!PurchaseUtils.isStoreInstalled(mContext)) {
            dialogType = DIALOG_TYPE_APPS_DETAIL;
        } else if (!PurchaseUtils.isInAppPurchaseEnabled(mContext)) {
            dialogType = DIALOG_TYPE_DISABLE_APPLICATION;
        } else if (!PurchaseUtils.isValidInstallation(mContext)) {
            dialogType = DIALOG_TYPE_INVALID_PACKAGE;
        } else {
            dialogType = DIALOG_TYPE_NONE;
        }
        if (dialogType == DIALOG_TYPE_NONE) {
            ErrorVo errorVo = new ErrorVo();
            errorVo.setError(IAP_ERROR_INITIALIZATION, "The store's billing service is not available [Lib_Bind]");
            answer.send(errorVo);
            return;
        }
        mPendingAnswer = answer;
        Intent intent = new Intent(mContext, CheckPackageActivity.class);
        intent.putExtra("DialogType", dialogType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
