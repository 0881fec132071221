/*
 * Drops the socket: clears pending ack callbacks, removes every listener with off() and nulls
 * game.socket; with no socket it does nothing.
 */
package app.market;

public class SocketCloseTask implements Runnable {
    public final GameActivity game;

    public SocketCloseTask(GameActivity game) {
        this.game = game;
    }

    @Override
    public void run() {
        if (game.socket != null) {
            game.ackCallbacks.clear();
            game.socket.off();
            game.socket = null;
        }
    }
}
