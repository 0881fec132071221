/*
 * Checks itemId to begin its purchase; PurchaseCallback2 carries out the rest, with retryOnError
 * false.
 */
package app.market;

public class PurchaseRequestTask implements Runnable {
    public final GameActivity game;
    public final String itemId;

    public PurchaseRequestTask(GameActivity game, String itemId) {
        this.game = game;
        this.itemId = itemId;
    }

    @Override
    public void run() {
        game.billing.checkItem(game.activity, itemId, true, new PurchaseCallback2(game, false, itemId));
    }
}
