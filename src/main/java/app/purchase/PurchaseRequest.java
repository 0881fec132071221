package app.purchase;

import android.app.Activity;

public class PurchaseRequest implements PurchaseClient.ConnectionListener {
    public final String title;
    public final Activity activity;
    public final boolean testMode;
    public final String authorization;
    public final String key;
    public final String itemId;
    public final PurchaseClient.PurchaseListener listener;

    public void reportError(int code, String message) {
        ((app.market.DialogHolder) this.listener).callback.onError(code, message);
    }

    public PurchaseRequest(final String title, final Activity activity,
                    boolean testMode, final String authorization,
                    final String key, final String itemId,
                    final PurchaseClient.PurchaseListener listener) {
        this.title = title;
        this.activity = activity;
        this.testMode = testMode;
        this.authorization = authorization;
        this.key = key;
        this.itemId = itemId;
        this.listener = listener;
    }
}
