/*
 * Declares the listener types MarketBilling reports to, plus the adapter that turns IaiClient
 * restore events into check-item events.
 */
package app.market;

/**
 * マーケット処理の結果を受け取るリスナの定義。
 */
public abstract class MarketCallbacks {

    /** MarketBilling.purchaseItem の購入結果。 */
    public interface PurchaseListener {
        void onCancel();
        void onError(int errorType, String message);
        void onSuccess();
    }

    /** MarketBilling.checkItem の所有確認結果。 */
    public interface CheckItemListener {
        void onCancel();
        void onError(int errorType, String message);
        /**
         * owned is true when the item is held; CheckItemCallback turns it into 1 or 0 for the
         * engine.
         */
        void onSuccess(boolean owned);
    }

    /** The restore listener of MarketBilling.checkItem: val$a the wanted item id, val$b the check listener. */
    public static class RestoreCallbackImpl implements app.purchase.IaiClient.RestoreListener {
        public final String val$a;
        public final CheckItemListener val$b;

        public RestoreCallbackImpl(String itemId, CheckItemListener listener) {
            this.val$a = itemId;
            this.val$b = listener;
        }

        @Override
        public void onError(int errorState, String message) {
            // Errors and cancels pass through to val$b with the same errorState and message.
            val$b.onError(errorState, message);
        }

        @Override
        public void onCancel() {
            val$b.onCancel();
        }
    }

}
