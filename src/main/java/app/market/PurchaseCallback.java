/*
 * Receives the outcome of an item purchase, closes the host dialog as dismiss asks, and forwards
 * the outcome to the native engine under host.lock so it cannot overlap the renderer's engine
 * calls.
 */
package app.market;

/**
 * 项目购买流程的完成通知：收到 onCancel / onError / onSuccess 后关闭对话框，
 * 并在锁内转发给原生层。
 */
public class PurchaseCallback implements MarketCallbacks.PurchaseListener {

    public final boolean dismiss;
    public final GameActivity host;

    public PurchaseCallback(GameActivity host, boolean dismiss) {
        this.host = host;
        this.dismiss = dismiss;
    }

    @Override
    public void onCancel() {
        host.closeDialog(dismiss);
        synchronized (host.lock) {
            host.engine.JniMarketFuncOnCancelOnPurchaseItem();
        }
    }

    @Override
    public void onError(int errorState, String message) {
        host.closeDialog(dismiss);
        synchronized (host.lock) {
            // The engine receives only the message; errorState is not passed on.
            host.engine.JniMarketFuncOnErrorOnPurchaseItem(message);
        }
    }

    @Override
    public void onSuccess() {
        host.closeDialog(dismiss);
        synchronized (host.lock) {
            host.engine.JniMarketFuncOnSuccessOnPurchaseItem();
        }
    }
}
