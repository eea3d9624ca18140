package com.samsung.android.sdk.iap.lib.vo;

/** Stand-in for the store vendor's ProductVo (Samsung IAP library; c.d.a.b.a.a.f.d_2): a product's details. */
public class ProductVo extends BaseVo {
}
