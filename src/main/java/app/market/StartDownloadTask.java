/*
 * Holds the arguments of one GameActivity.startDownload call so the call can be made later by
 * whatever runs this Runnable, with exactly the values given to the constructor.
 */
package app.market;

/**
 * {@link GameActivity#startDownload(String, String, String, boolean, boolean)} を
 * 保持した引数で呼び出す {@link Runnable}。
 */
public class StartDownloadTask implements Runnable {

    public final String userId;
    public final String fileName;
    public final String zipFilePath;
    public final boolean checkConnectType;
    public final boolean renameFiles;
    public final GameActivity host;

    public StartDownloadTask(GameActivity host, String userId, String fileName, String zipFilePath, boolean checkConnectType, boolean renameFiles) {
        this.host = host;
        this.userId = userId;
        this.fileName = fileName;
        this.zipFilePath = zipFilePath;
        this.checkConnectType = checkConnectType;
        this.renameFiles = renameFiles;
    }

    @Override
    public void run() {
        // Each field is passed as it was captured; host must be non-null by the time this runs.
        host.startDownload(userId, fileName, zipFilePath, checkConnectType, renameFiles);
    }
}
