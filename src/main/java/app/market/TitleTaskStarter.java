/*
 * Starts a BillingManager TitleTask for title, with a TitleHandler wrapping game.callbacks and an
 * empty ConfigCallback, after first storing title and handler as BillingManager's pending pair.
 */
package app.market;

import billing.BillingManager;
import service.MarketService;
import service.TitleHandler;

public class TitleTaskStarter implements Runnable {
    public final GameActivity game;
    public final String title;

    public TitleTaskStarter(GameActivity game, String title, boolean flag) {
        this.game = game;
        this.title = title;
    }

    @Override
    public void run() {
        CallbackTypes.ConfigCallback callback = new CallbackTypes.ConfigCallback() {

        };
        // game.callbacks must be a MarketService, or this cast throws ClassCastException.
        MarketService marketService = (MarketService) game.callbacks;
        TitleHandler handler = new TitleHandler(marketService, callback);
        // These are static fields, so each new TitleTaskStarter overwrites the pair left by the
        // last.
        BillingManager.pendingTitle = title;
        BillingManager.pendingTitleHandler = handler;
        BillingManager.TitleTask task = new BillingManager.TitleTask();
        task.activity = game.activity;
        task.title = title;
        task.handler = handler;
        task.execute();
    }
}
