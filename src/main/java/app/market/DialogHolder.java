package app.market;

import app.purchase.IaiClient;

/**
 * The purchase listener of MarketBilling.purchaseItem: the shop's classes hand each outcome to
 * callback; onFailure reports a failure before the request went out.
 */
public class DialogHolder implements IaiClient.PurchaseListener {
    public final MarketCallbacks.PurchaseListener callback;

    public DialogHolder(MarketCallbacks.PurchaseListener callback) {
        this.callback = callback;
    }

    public void onFailure(int errorState, String message) {
        callback.onError(errorState, message);
    }
}
