/*
 * Restarts BillingManager when game.callbacks is set, pointing it at the application context and
 * giving it a fresh item list, item map and detail map, with current cleared.
 */
package app.market;

import billing.BillingManager;

import java.util.ArrayList;
import java.util.HashMap;

public class InitHelperTask implements Runnable {
    public final GameActivity game;

    public InitHelperTask(GameActivity game) {
        this.game = game;
    }

    @Override
    public void run() {
        // If callbacks is null, nothing is reset and start is never called.
        if (game.callbacks != null) {
            // Reset the shared state before starting again.
            BillingManager.context = game.activity.getApplicationContext();
            BillingManager.itemList = new ArrayList();
            BillingManager.itemMap = new HashMap();
            BillingManager.detailMap = new HashMap();
            BillingManager.current = null;
            BillingManager.start();
        }
    }
}
