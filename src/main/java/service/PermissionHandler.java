package service;

import app.market.CallbackTypes;
import app.market.GameActivity;

/**
 * Hands the item-info answer to the engine, which then reads the items through the getters.
 */
public class PermissionHandler {
    public final MarketService service;
    public final CallbackTypes.PermissionCallback callback;

    public PermissionHandler(MarketService service, CallbackTypes.PermissionCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    public void onResult(int result) {
        GameActivity host = service.host;
        synchronized (host.lock) {
            host.engine.JniGooglePlayFuncOnGetItemInfo(result);
        }
    }
}
