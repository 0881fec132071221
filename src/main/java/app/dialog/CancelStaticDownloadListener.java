/*
 * Cancels the downloader task of whatever service DownloadManager.currentService holds when any
 * button is pressed. It keeps no owner and touches no start-question flag.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.AsyncTask;

import jp.co.talrovo.vaanigemalib.downloader.DownloadManager;
import jp.co.talrovo.vaanigemalib.downloader.VAAnigemaLibDownloadService3;

public class CancelStaticDownloadListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The static field is read once, so the null check and the cancel act on the same service.
        VAAnigemaLibDownloadService3 service = DownloadManager.currentService;
        if (service != null) {
            AsyncTask task = service.downloader;
            if (task != null) {
                task.cancel(true);
            }
        }
    }
}
