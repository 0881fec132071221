package app.market;

/**
 * Removes the reserved notification that has not been posted yet; the handle is read when run
 * executes.
 */
public class CancelPendingNotificationsTask implements Runnable {
    public final GameActivity game;

    public CancelPendingNotificationsTask(GameActivity game) {
        this.game = game;
    }

    @Override
    public void run() {
        game.cancelNotifications(game.appContext);
    }
}
