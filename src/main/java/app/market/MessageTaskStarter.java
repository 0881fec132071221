/*
 * Starts a BillingManager MessageTask for message on the game's activity, with a MessageHandler
 * that wraps game.callbacks and an empty RequestCallback.
 */
package app.market;

import billing.BillingManager;
import service.MarketService;
import service.MessageHandler;

public class MessageTaskStarter implements Runnable {
    public final GameActivity game;
    public final String message;

    public MessageTaskStarter(GameActivity game, String message) {
        this.game = game;
        this.message = message;
    }

    @Override
    public void run() {
        CallbackTypes.RequestCallback callback = new CallbackTypes.RequestCallback() {

        };
        // game.callbacks must be a MarketService, or this cast throws ClassCastException before
        // the task is built.
        MarketService marketService = (MarketService) game.callbacks;
        MessageHandler handler = new MessageHandler(marketService, callback);
        BillingManager.MessageTask task = new BillingManager.MessageTask();
        task.activity = game.activity;
        task.message = message;
        task.handler = handler;
        task.execute();
    }
}
