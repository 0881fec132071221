/*
 * Passes a purchase flow's result code and product id to the native engine, holding the host
 * activity's lock so it is serialized with other engine calls taken under that lock.
 */
package service;

import app.market.CallbackTypes;
import app.market.GameActivity;

/**
 * Hands a purchase flow's answer to the engine.
 */
public class TitleHandler {
    public final MarketService service;
    public final CallbackTypes.ConfigCallback callback;

    public TitleHandler(MarketService service, CallbackTypes.ConfigCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    public void onResult(int result, String productId) {
        GameActivity host = service.host;
        synchronized (host.lock) {
            host.engine.JniGooglePlayFuncOnPurchaseItem(result, productId);
        }
    }
}
