/*
 * Receives the outcome of an item ownership check, closes the host dialog according to
 * closeWhenDone, then forwards the outcome to the native engine while holding host.lock, so the
 * engine call cannot overlap the renderer's engine calls on the same lock.
 */
package app.market;

/**
 * 项目持有判定的完成通知：收到 onCancel / onError / onSuccess 后关闭对话框，
 * 并在锁内转发给原生层。
 */
public class CheckItemCallback implements MarketCallbacks.CheckItemListener {

    public final boolean closeWhenDone;
    public final GameActivity host;

    public CheckItemCallback(GameActivity host, boolean closeWhenDone) {
        this.host = host;
        this.closeWhenDone = closeWhenDone;
    }

    @Override
    public void onCancel() {
        host.closeDialog(closeWhenDone);
        synchronized (host.lock) {
            host.engine.JniMarketFuncOnCancelOnCheckItemInHand();
        }
    }

    @Override
    public void onError(int errorState, String message) {
        host.closeDialog(closeWhenDone);
        synchronized (host.lock) {
            // Only the message reaches the engine; errorState is not forwarded.
            host.engine.JniMarketFuncOnErrorOnCheckItemInHand(message);
        }
    }

    @Override
    public void onSuccess(boolean isOwned) {
        host.closeDialog(closeWhenDone);
        synchronized (host.lock) {
            // The engine takes the flag as an int: true becomes 1, false becomes 0.
            host.engine.JniMarketFuncOnSuccessOnCheckItemInHand(isOwned ? 1 : 0);
        }
    }
}
