/*
 * Stand-in for the store billing library's client implementation
 * (com.android.billingclient.api.BillingClientImpl). It binds to the store service through the
 * connection g, runs each request on its executor r and posts the answer to the main thread.
 * Field names are the ones EngineActivity.onDestroy reads.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.connection.Holder;

public class BillingClientImpl extends BillingClient {
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int CLOSED = 3;

    /** Connection state: DISCONNECTED, CONNECTING, CONNECTED or CLOSED. */
    public int a;
    /** Hands purchase-flow answers to the purchase listener. */
    public UpdateRelay d;
    public Context e;
    /** The store reached through the connection; null while not connected. */
    public Store f;
    /** The service connection to the store. */
    public Holder g;
    /** Runs the requests to the store. */
    public ExecutorService r;

    private final Handler main = new Handler(Looper.getMainLooper());

    public BillingClientImpl(Context context, Listener<List<Purchase>> purchaseListener) {
        e = context;
        d = new UpdateRelay(purchaseListener, main);
        r = Executors.newSingleThreadExecutor();
    }

    @Override
    public void startConnection(SetupListener listener) {
        a = CONNECTING;
        g = new Holder(this, listener);
        Intent intent = new Intent(Store.BIND_ACTION).setPackage(Store.PACKAGE);
        if (!e.bindService(intent, g, Context.BIND_AUTO_CREATE)) {
            a = DISCONNECTED;
            g = null;
            listener.onSetupFinished(SERVICE_UNAVAILABLE);
        }
    }

    @Override
    public void querySkuDetails(final List<String> ids, Listener<List<SkuDetails>> listener) {
        request(listener, store -> store.details(ids));
    }

    @Override
    public int launchBillingFlow(Activity activity, final SkuDetails details) {
        final Store store = f;
        if (a != CONNECTED || store == null) {
            return SERVICE_DISCONNECTED;
        }
        if (details == null) {
            return ITEM_UNAVAILABLE;
        }
        r.execute(() -> {
            Store.Answer<List<Purchase>> answer = store.purchase(details.getSku());
            d.deliver(answer.result, answer.value);
        });
        return OK;
    }

    @Override
    public void queryPurchases(Listener<List<Purchase>> listener) {
        request(listener, store -> store.purchases());
    }

    @Override
    public void consume(final String token, Listener<String> listener) {
        request(listener, store -> store.consume(token));
    }

    @Override
    public void acknowledge(final String token, Listener<String> listener) {
        request(listener, store -> store.acknowledge(token));
    }

    private interface Request<T> {
        Store.Answer<T> ask(Store store);
    }

    private <T> void request(final Listener<T> listener, final Request<T> request) {
        final Store store = f;
        if (a != CONNECTED || store == null) {
            main.post(() -> listener.onResult(SERVICE_DISCONNECTED, null));
            return;
        }
        r.execute(() -> {
            final Store.Answer<T> answer = request.ask(store);
            main.post(() -> listener.onResult(answer.result, answer.value));
        });
    }
}
