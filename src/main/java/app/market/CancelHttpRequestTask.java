/*
 * Cancels the HTTP task stored under requestId in game.httpTasks and drops its entry; an unknown
 * id does nothing.
 */
package app.market;

public class CancelHttpRequestTask implements Runnable {
    public final GameActivity game;
    public final int requestId;

    public CancelHttpRequestTask(GameActivity game, int requestId) {
        this.game = game;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        GameActivity.GameAsyncTask task = game.httpTasks.get(requestId);
        if (task != null) {
            task.cancel(false);
            // With the entry removed, a second cancel for the same id finds nothing.
            game.httpTasks.delete(requestId);
        }
    }
}
