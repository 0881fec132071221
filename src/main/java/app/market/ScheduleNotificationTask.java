package app.market;

/**
 * Title, message and time are fixed at construction; the handle, icon and launch class are
 * read only when run executes.
 */
public class ScheduleNotificationTask implements Runnable {
    public final GameActivity game;
    public final String title;
    public final String message;
    public final long time;

    public ScheduleNotificationTask(GameActivity game, String title, String message, long time) {
        this.game = game;
        this.title = title;
        this.message = message;
        this.time = time;
    }

    @Override
    public void run() {
        game.scheduleNotification(
                game.appContext,
                AppConstants.appIconId,
                title,
                message,
                AppConstants.launchClassName,
                time);
    }
}
