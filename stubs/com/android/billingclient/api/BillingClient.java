/*
 * Stand-in for the store billing library's client (com.android.billingclient.api.BillingClient).
 * Its own small design: a client connects to the store, then asks it for item details, owned
 * purchases, a purchase flow, consuming and acknowledging. Every answer is a result code and a
 * value, handed to a listener on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;

import java.util.List;

public abstract class BillingClient {
    /** The client is not connected to the store. */
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    /** The user left the purchase flow without paying. */
    public static final int USER_CANCELED = 1;
    /** The store could not be reached. */
    public static final int SERVICE_UNAVAILABLE = 2;
    /** The store does not sell the item. */
    public static final int ITEM_UNAVAILABLE = 4;
    /** The user does not own the item. */
    public static final int ITEM_NOT_OWNED = 8;

    public interface SetupListener {
        void onSetupFinished(int result);
    }

    public interface Listener<T> {
        void onResult(int result, T value);
    }

    public abstract void startConnection(SetupListener listener);

    /** Answers the details of those of the ids that the store sells. */
    public abstract void querySkuDetails(List<String> ids, Listener<List<SkuDetails>> listener);

    /**
     * Starts a purchase flow; its answer comes to the purchase listener the client was made with.
     * Returns OK when the flow started, else why it did not.
     */
    public abstract int launchBillingFlow(Activity activity, SkuDetails details);

    /** Answers the purchases the user owns. */
    public abstract void queryPurchases(Listener<List<Purchase>> listener);

    public abstract void consume(String token, Listener<String> listener);

    public abstract void acknowledge(String token, Listener<String> listener);
}
