/*
 * Finishes a purchase begun with checkItem and reports one result code to the native engine under
 * game.lock. When onSuccess gets true, the item is saved and 10 is sent; a cancel sends 12; an
 * error shows an OK dialog whose confirm sends 11. When onSuccess gets false, purchaseItem is
 * started with a listener that maps its own error, cancel and success outcomes to the same codes.
 * Every outcome that ends the flow first calls setBusy(retryOnError).
 */
package app.market;

import android.app.DialogFragment;
import android.app.FragmentManager;
import util.CodecUtil;
import util.DialogUtil;

public class PurchaseCallback2 implements MarketCallbacks.CheckItemListener {
    public final GameActivity game;
    /**
     * This value is passed unchanged to every setBusy call in this class.
     */
    public final boolean retryOnError;
    public final String itemId;

    public PurchaseCallback2(GameActivity game, boolean retryOnError, String itemId) {
        this.game = game;
        this.retryOnError = retryOnError;
        this.itemId = itemId;
    }

    @Override
    public void onError(int error, String message) {
        game.setBusy(retryOnError);
        DialogFragment dialog = DialogUtil.createDialog(AppConstants.notificationTitle, message, "OK");
        FragmentManager fm = game.activity.getFragmentManager();
        // The listener is a static field replaced on each error, so only the most recent dialog's
        // actions are held.
        CodecUtil.dialogListener = new DialogUtil.ButtonListener() {
            @Override
            public void onConfirm() {
                synchronized (game.lock) {
                    game.engine.JniOnEndPurchase(11);
                }
            }

            // This cancel action makes no engine call, so no result code is sent for this error.
            @Override
            public void onCancel() {
            }
        };
        dialog.show(fm, "purchase_item");
    }

    @Override
    public void onCancel() {
        game.setBusy(retryOnError);
        synchronized (game.lock) {
            game.engine.JniOnEndPurchase(12);
        }
    }

    @Override
    public void onSuccess(boolean isPremium) {
        if (isPremium) {
            game.setBusy(retryOnError);
            // The purchase is saved before the engine is told, so the record exists by the time
            // code 10 arrives.
            game.billing.savePurchase(game.activity, itemId);
            synchronized (game.lock) {
                game.engine.JniOnEndPurchase(10);
            }
        } else {
            game.billing.purchaseItem(game.activity, itemId, true, new MarketCallbacks.PurchaseListener() {
                @Override
                public void onError(int error, String message) {
                    game.setBusy(retryOnError);
                    DialogFragment dialog = DialogUtil.createDialog(AppConstants.notificationTitle, message, "OK");
                    FragmentManager fm = game.activity.getFragmentManager();
                    // As on the outer error path, this replaces the shared static listener before
                    // the dialog is shown.
                    CodecUtil.dialogListener = new DialogUtil.ButtonListener() {
                        @Override
                        public void onConfirm() {
                            synchronized (game.lock) {
                                game.engine.JniOnEndPurchase(11);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    };
                    dialog.show(fm, "purchase_item");
                }

                @Override
                public void onCancel() {
                    game.setBusy(retryOnError);
                    synchronized (game.lock) {
                        game.engine.JniOnEndPurchase(12);
                    }
                }

                @Override
                public void onSuccess() {
                    game.setBusy(retryOnError);
                    game.billing.savePurchase(game.activity, itemId);
                    synchronized (game.lock) {
                        game.engine.JniOnEndPurchase(10);
                    }
                }
            });
        }
    }
}
