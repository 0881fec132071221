/*
 * Passes the result of consuming an item, with its product id, to the native engine while holding
 * the host activity's lock, which serializes it with other engine calls under that lock.
 */
package service;

import app.market.CallbackTypes;
import app.market.GameActivity;

/**
 * Hands the answer of using (consuming) an item to the engine.
 */
public class TextHandler {
    public final MarketService service;
    public final CallbackTypes.ListCallback callback;

    public TextHandler(MarketService service, CallbackTypes.ListCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    public void onResult(int result, String productId) {
        GameActivity host = service.host;
        synchronized (host.lock) {
            host.engine.JniGooglePlayFuncOnUseItem(result, productId);
        }
    }
}
