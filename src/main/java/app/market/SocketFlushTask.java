/*
 * Disconnects game.socket if one exists; unlike SocketCloseTask, it keeps the reference and its
 * listeners.
 */
package app.market;

public class SocketFlushTask implements Runnable {
    public final GameActivity game;

    public SocketFlushTask(GameActivity game) {
        this.game = game;
    }

    @Override
    public void run() {
        if (game.socket != null) {
            game.socket.disconnect();
        }
    }
}
