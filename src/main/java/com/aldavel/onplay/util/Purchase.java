package com.aldavel.onplay.util;

/**
 * A verified purchase. The original JSON is the store's INAPP_PURCHASE_DATA as it was signed.
 */
public class Purchase {
    private String originalJson;

    public Purchase(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
