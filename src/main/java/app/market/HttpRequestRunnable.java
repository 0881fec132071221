/*
 * Starts a GameAsyncTask for one HTTP request and records it in game.httpTasks under requestId,
 * where CancelHttpRequestTask looks it up to cancel it.
 */
package app.market;

import org.apache.http.client.methods.HttpUriRequest;

public class HttpRequestRunnable implements Runnable {
    public final GameActivity game;
    public final int requestId;
    public final HttpUriRequest request;

    public HttpRequestRunnable(GameActivity game, int requestId, HttpUriRequest request) {
        this.game = game;
        this.requestId = requestId;
        this.request = request;
    }

    @Override
    public void run() {
        GameActivity.GameAsyncTask task = game.new GameAsyncTask(requestId, request);
        task.execute();
        // If the id is already in use, its entry is replaced by this task.
        game.httpTasks.put(requestId, task);
    }
}
