package service;

import app.market.CallbackTypes;
import app.market.GameActivity;

/**
 * Hands the in-hand check to the engine: 1 when the item is owned, 0 when not.
 */
public class MessageHandler {
    public final MarketService service;
    public final CallbackTypes.RequestCallback callback;

    public MessageHandler(MarketService service, CallbackTypes.RequestCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    public void onResult(int result, String productId, boolean inHand) {
        GameActivity host = service.host;
        synchronized (host.lock) {
            host.engine.JniGooglePlayFuncOnCheckItemInHand(result, productId, inHand ? 1 : 0);
        }
    }
}
