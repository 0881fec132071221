/*
 * Runs the ack callback stored under callbackId with args, then removes it, so a repeated id runs
 * nothing.
 */
package app.market;

public class InvokeCallbackTask implements Runnable {
    public final GameActivity game;
    public final int callbackId;
    public final Object[] args;

    public InvokeCallbackTask(GameActivity game, int callbackId, Object[] args) {
        this.game = game;
        this.callbackId = callbackId;
        this.args = args;
    }

    @Override
    public void run() {
        // With no socket, the callback stays stored and is not run.
        if (game.socket != null && game.ackCallbacks.containsKey(callbackId)) {
            game.ackCallbacks.get(callbackId).call(args);
            game.ackCallbacks.remove(callbackId);
        }
    }
}
