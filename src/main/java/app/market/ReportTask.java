package app.market;

/**
 * Tag, text and timestamp are fixed at construction; the handle, event code and event source are
 * read only when run executes.
 */
public class ReportTask implements Runnable {
    public final GameActivity engine;
    public final String tag;
    public final String text;
    public final long timestamp;

    public ReportTask(GameActivity eng, String tag, String text, long ts) {
        this.engine = eng;
        this.tag = tag;
        this.text = text;
        this.timestamp = ts;
    }

    @Override
    public void run() {
        engine.scheduleNotification(
                engine.appContext,
                AppConstants.eventCode,
                tag,
                text,
                AppConstants.eventSource,
                timestamp);
    }
}
