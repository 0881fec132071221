/*
 * Starts a BillingManager DownloadTask for path, wired to a DownloadHandler that wraps
 * game.callbacks and an empty TaskCallback.
 */
package app.market;

import billing.BillingManager;
import service.DownloadHandler;
import service.MarketService;

public class DownloadTaskRunnable implements Runnable {
    public final GameActivity game;
    public final String path;

    public DownloadTaskRunnable(GameActivity game, String path) {
        this.game = game;
        this.path = path;
    }

    @Override
    public void run() {
        CallbackTypes.TaskCallback callback = new CallbackTypes.TaskCallback() {

        };
        // game.callbacks must be a MarketService, or this cast throws ClassCastException before
        // any task starts.
        MarketService marketService = (MarketService) game.callbacks;
        DownloadHandler handler = new DownloadHandler(marketService, callback);
        BillingManager.DownloadTask task = new BillingManager.DownloadTask();
        task.path = path;
        task.handler = handler;
        task.execute();
    }
}
