/*
 * Stand-in for the store app's billing service, the other end of the client's connection. It lives
 * in this process: a catalogue of items and the purchases the user owns, both empty unless a test's
 * own call fills them (stock, own). It takes no payment: every purchase flow answers USER_CANCELED.
 * Consuming or acknowledging a token it did not issue answers ITEM_NOT_OWNED.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    public static final String BIND_ACTION = "com.android.billingclient.api.STORE_BIND";
    public static final String PACKAGE = "com.android.vending";

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    /** Owned purchases by token. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    static class Answer<T> {
        final int result;
        final T value;

        Answer(int result, T value) {
            this.result = result;
            this.value = value;
        }
    }

    /** For tests only: puts an item in the catalogue. */
    public static synchronized void stock(String sku, String title, String price, String description) {
        catalogue.put(sku, new SkuDetails(sku, title, price, description));
    }

    /** For tests only: makes the user own an item, as if paid for elsewhere. */
    public static synchronized Purchase own(String sku) {
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
        owned.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }

    Answer<List<SkuDetails>> details(List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (Store.class) {
            for (String sku : skus) {
                SkuDetails details = catalogue.get(sku);
                if (details != null) {
                    found.add(details);
                }
            }
        }
        return new Answer<>(BillingClient.OK, found);
    }

    /** The user is shown the flow for the item and leaves it unpaid. */
    Answer<List<Purchase>> purchase(String sku) {
        return new Answer<>(BillingClient.USER_CANCELED, null);
    }

    Answer<List<Purchase>> purchases() {
        synchronized (Store.class) {
            return new Answer<>(BillingClient.OK, (List<Purchase>) new ArrayList<>(owned.values()));
        }
    }

    Answer<String> consume(String token) {
        synchronized (Store.class) {
            if (owned.remove(token) == null) {
                return new Answer<>(BillingClient.ITEM_NOT_OWNED, token);
            }
        }
        return new Answer<>(BillingClient.OK, token);
    }

    Answer<String> acknowledge(String token) {
        synchronized (Store.class) {
            if (!owned.containsKey(token)) {
                return new Answer<>(BillingClient.ITEM_NOT_OWNED, token);
            }
        }
        return new Answer<>(BillingClient.OK, token);
    }
}
