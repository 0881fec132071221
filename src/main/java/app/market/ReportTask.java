package app.market;

/**
 * Tag, text and timestamp are fixed at construction; the handle, event code and event source are
 * read only when run executes.
 */
public class ReportTask implements Runnable {
    public final NativeEngine engine;
    public final String tag;
    public final String text;
    public final long timestamp;

    public ReportTask(NativeEngine eng, String tag, String text, long ts) {
        this.engine = eng;
        this.tag = tag;
        this.text = text;
        this.timestamp = ts;
    }

    @Override
    public void run() {
        engine.report(
                engine.handle,
                AppConstants.eventCode,
                tag,
                text,
                AppConstants.eventSource,
                timestamp);
    }
}
