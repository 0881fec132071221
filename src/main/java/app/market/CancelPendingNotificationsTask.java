package app.market;

/**
 * Removes the reserved notification that has not been posted yet; the handle is read when run
 * executes.
 */
public class CancelPendingNotificationsTask implements Runnable {
    public final GameActivity engine;

    public CancelPendingNotificationsTask(GameActivity eng) {
        this.engine = eng;
    }

    @Override
    public void run() {
        engine.cancelNotifications(engine.appContext);
    }
}
