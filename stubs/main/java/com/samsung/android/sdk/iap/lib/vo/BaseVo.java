package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the store vendor's BaseVo (Samsung IAP library; c.d.a.b.a.a.f.a_2): a store item. */
public class BaseVo {
    private String mItemId;
    private String mItemPriceString;

    public BaseVo() {
    }

    /** Reads the store's JSON form of an item ("mItemId", "mItemPriceString"). */
    public BaseVo(String _jsonString) {
        try {
            JSONObject jObject = new JSONObject(_jsonString);
            mItemId = jObject.optString("mItemId");
            mItemPriceString = jObject.optString("mItemPriceString");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemPriceString() {
        return mItemPriceString;
    }
}
