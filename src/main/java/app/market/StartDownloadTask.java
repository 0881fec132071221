package app.market;

/**
 * {@link GameActivity#startDownload(String, String, String, boolean, boolean)} を
 * 保持した引数で呼び出す {@link Runnable}。
 */
public class StartDownloadTask implements Runnable {

    public final String key;
    public final String name;
    public final String value;
    public final boolean necessary;
    public final boolean overwrite;
    public final GameActivity host;

    public StartDownloadTask(GameActivity host, String key, String name, String value, boolean necessary, boolean overwrite) {
        this.host = host;
        this.key = key;
        this.name = name;
        this.value = value;
        this.necessary = necessary;
        this.overwrite = overwrite;
    }

    @Override
    public void run() {
        // The arguments are fixed at construction and passed unchanged, on whichever thread runs
        // this task.
        host.startDownload(key, name, value, necessary, overwrite);
    }
}
