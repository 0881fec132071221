/*
 * Holds the inputs of one purchase, which PurchaseStarter reads once the user confirms, and
 * forwards cancel and error reports to the callback of the listener cast to
 * app.market.DialogHolder.
 */
package app.purchase;

import android.app.Activity;

public class PurchaseRequest implements IaiClient.ConnectionListener {
    public final String title;
    public final Activity activity;
    /**
     * Passed unchanged to both requestNonce and HttpTask.
     */
    public final boolean testMode;
    /**
     * Sent with the nonce request and again as the Iai-Authorization header of the purchase POST.
     */
    public final String authorization;
    /**
     * Decoded by CodecUtil.decodeKey in PurchaseStarter to encrypt the nonce.
     */
    public final String key;
    public final String itemId;
    public final IaiClient.PurchaseListener listener;

    public void reportError(int code, String message) {
        ((app.market.DialogHolder) this.listener).callback.onError(code, message);
    }

    public void onCancel() {
        ((app.market.DialogHolder) this.listener).callback.onCancel();
    }

    public PurchaseRequest(final String title, final Activity activity,
                    boolean testMode, final String authorization,
                    final String key, final String itemId,
                    final IaiClient.PurchaseListener listener) {
        this.title = title;
        this.activity = activity;
        this.testMode = testMode;
        this.authorization = authorization;
        this.key = key;
        this.itemId = itemId;
        this.listener = listener;
    }
}
