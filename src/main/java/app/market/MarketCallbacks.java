package app.market;

/**
 * マーケット処理の結果を受け取るリスナの定義。
 */
public abstract class MarketCallbacks {

    /** MarketBilling.purchaseItem の購入結果。 */
    public interface PurchaseListener {
        void onCancel();
        /**
         * Errors carry a numeric type and a message.
         */
        void onError(int errorType, String message);
        void onSuccess();
    }

    /** MarketBilling.checkItem の所有確認結果。 */
    public interface CheckItemListener {
        void onCancel();
        void onError(int errorType, String message);
        /**
         * owned is true when the item is held.
         */
        void onSuccess(boolean owned);
    }

}
