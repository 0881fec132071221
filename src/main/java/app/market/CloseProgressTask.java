package app.market;

import jp.co.talrovo.vaanigemalib.downloader.DownloadManager;
import util.CodecUtil;

/**
 * Closes the in-game download's progress dialog and lets the download go.
 */
public class CloseProgressTask implements Runnable {

    public final GameActivity host;

    public CloseProgressTask(GameActivity host) {
        this.host = host;
    }

    @Override
    public void run() {
        CodecUtil.closeProgressDialog(host.activity);
        DownloadManager.downloadClose();
    }
}
