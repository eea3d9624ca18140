package com.samsung.android.sdk.iap.lib.vo;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the store vendor's OwnedProductVo (Samsung IAP library; c.d.a.b.a.a.f.c_2): an owned
 * item. Only a test builds one (see IapHelper.setOwnedProductsForTest).
 */
public class OwnedProductVo extends BaseVo {
    private String mPassThroughParam;

    /** Reads the store's JSON form; "mPassThroughParam" comes Base64-encoded, as the store sends it. */
    public OwnedProductVo(String _jsonString) {
        super(_jsonString);
        try {
            JSONObject jObject = new JSONObject(_jsonString);
            mPassThroughParam = new String(Base64.decode(jObject.optString("mPassThroughParam"), Base64.DEFAULT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPassThroughParam() {
        return mPassThroughParam;
    }
}
