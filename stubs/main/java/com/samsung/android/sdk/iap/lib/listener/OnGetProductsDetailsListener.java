package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;

/** Stand-in for the store vendor's OnGetProductsDetailsListener (Samsung IAP library; c.d.a.b.a.a.d.c_2). */
public interface OnGetProductsDetailsListener {
    void onGetProducts(ErrorVo _errorVo, ArrayList<ProductVo> _productList);
}
