package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.ArrayList;

/** Stand-in for the store vendor's OnGetOwnedListListener (Samsung IAP library; c.d.a.b.a.a.d.a_2). */
public interface OnGetOwnedListListener {
    void onGetOwnedProducts(ErrorVo _errorVo, ArrayList<OwnedProductVo> _ownedList);
}
