/*
 * Passes the result of acknowledging a purchase to the native engine while holding the host
 * activity's lock, so the call is serialized with other engine calls made under that lock.
 */
package service;

import app.market.CallbackTypes;
import app.market.GameActivity;

/**
 * Hands the answer of acknowledging an item to the engine.
 */
public class DownloadHandler {
    public final MarketService service;
    public final CallbackTypes.TaskCallback callback;

    public DownloadHandler(MarketService service, CallbackTypes.TaskCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    public void onResult(int result, String productId) {
        GameActivity host = service.host;
        synchronized (host.lock) {
            host.engine.JniGooglePlayFuncOnAcknowledgeItem(result, productId);
        }
    }
}
