/*
 * Starts a BillingManager PermissionTask for the given permission names, with a PermissionHandler
 * that wraps game.callbacks and an empty PermissionCallback.
 */
package app.market;

import billing.BillingManager;
import service.MarketService;
import service.PermissionHandler;

public class PermissionRequestTask implements Runnable {
    public final GameActivity game;
    public final String[] permissions;

    public PermissionRequestTask(GameActivity game, String[] permissions) {
        this.game = game;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        CallbackTypes.PermissionCallback callback = new CallbackTypes.PermissionCallback() {

        };
        // game.callbacks must be a MarketService, or this cast throws ClassCastException before
        // any task runs.
        MarketService marketService = (MarketService) game.callbacks;
        PermissionHandler handler = new PermissionHandler(marketService, callback);
        BillingManager.PermissionTask task = new BillingManager.PermissionTask();
        // The array is stored by reference, so any later change the caller makes to it is seen by
        // the task.
        task.permissions = permissions;
        task.handler = handler;
        task.execute();
    }
}
