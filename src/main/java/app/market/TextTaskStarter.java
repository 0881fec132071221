/*
 * Starts a BillingManager TextTask for text on the game's activity, with a TextHandler that wraps
 * game.callbacks and an empty ListCallback.
 */
package app.market;

import billing.BillingManager;
import service.MarketService;
import service.TextHandler;

public class TextTaskStarter implements Runnable {
    public final GameActivity game;
    public final String text;

    public TextTaskStarter(GameActivity game, String text) {
        this.game = game;
        this.text = text;
    }

    @Override
    public void run() {
        CallbackTypes.ListCallback callback = new CallbackTypes.ListCallback() {

        };
        // game.callbacks must be a MarketService, or this cast throws ClassCastException before
        // the task is built.
        MarketService marketService = (MarketService) game.callbacks;
        TextHandler handler = new TextHandler(marketService, callback);
        BillingManager.TextTask task = new BillingManager.TextTask();
        task.activity = game.activity;
        task.text = text;
        task.handler = handler;
        task.execute();
    }
}
