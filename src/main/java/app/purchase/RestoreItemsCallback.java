package app.purchase;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Starts restoring the purchased items once a nonce is received.
 */
public class RestoreItemsCallback implements IaiClient.TokenListener{
    /**
     * Passed unchanged to restoreItems; it is separate from the onError callback method.
     */
    public final boolean onError;
    public final String itemId;
    public final String authorization;
    public final ArrayList items;
    public final IaiClient.RestoreListener listener;
    public final Activity activity;

    public RestoreItemsCallback(Activity activity, boolean onError, String itemId, String authorization, ArrayList items, IaiClient.RestoreListener listener) {
        this.activity = activity;
        this.onError = onError;
        this.itemId = itemId;
        this.authorization = authorization;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onError(String message) {
        listener.onError(0, message);
    }

    @Override
    public void onCancel() {
        listener.onCancel();
    }

    @Override
    public void onNonce(String nonce) {
        // Restore starts only after a nonce arrives; a token error or cancel never reaches
        // restoreItems.
        IaiClient.restoreItems(activity, "正在尝试用钱砸晕开发商…。", onError, itemId, authorization, nonce, null, items, listener);
    }
}
