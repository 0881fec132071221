/*
 * Forwards one named event and its argument array to the game's socket each time it runs, passing
 * on the same array the constructor received.
 */
package app.market;

public class SocketSendTask implements Runnable {
    public final GameActivity game;
    public final String eventName;
    public final Object[] args;

    public SocketSendTask(GameActivity game, String eventName, Object[] args) {
        this.game = game;
        this.eventName = eventName;
        this.args = args;
    }

    @Override
    public void run() {
        // With no socket the event is dropped.
        if (game.socket != null) {
            game.socket.emit(eventName, args);
        }
    }
}
