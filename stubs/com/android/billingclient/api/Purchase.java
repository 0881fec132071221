/*
 * Stand-in for the store billing library's purchase (com.android.billingclient.api.Purchase): an
 * item the user owns, with the store's purchase record (JSON text), its signature and its token.
 * The stand-in store holds no signing key, so its records come unsigned (empty signature).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String sku;
    private final String token;
    private final String originalJson;

    Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
        try {
            originalJson = new JSONObject().put("productId", sku).put("purchaseToken", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return "";
    }
}
