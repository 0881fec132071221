/*
 * Stand-in for the part of the store billing library that hands purchase-flow answers to the
 * app's purchase listener (BillingClientImpl.d). f() is the name EngineActivity.onDestroy calls
 * to stop it.
 */
package com.android.billingclient.api;

import android.os.Handler;

import java.util.List;

public class UpdateRelay {
    private volatile BillingClient.Listener<List<Purchase>> listener;
    private final Handler main;

    UpdateRelay(BillingClient.Listener<List<Purchase>> listener, Handler main) {
        this.listener = listener;
        this.main = main;
    }

    void deliver(final int result, final List<Purchase> purchases) {
        main.post(() -> {
            BillingClient.Listener<List<Purchase>> target = listener;
            if (target != null) {
                target.onResult(result, purchases);
            }
        });
    }

    /** Stops handing answers on. */
    public void f() {
        listener = null;
    }
}
