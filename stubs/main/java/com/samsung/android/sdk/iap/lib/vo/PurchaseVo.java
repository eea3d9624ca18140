package com.samsung.android.sdk.iap.lib.vo;

/** Stand-in for the store vendor's PurchaseVo (Samsung IAP library): a completed payment; never built here. */
public class PurchaseVo {
}
