package jp.co.talrovo.vaanigemalib.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

/**
 * The download service: keeps the running DownloadWorker while the app downloads, and is the
 * static current service (DownloadManager.currentService) while it exists.
 */
public class VAAnigemaLibDownloadService3 extends Service {

    public DownloadWorker downloader;

    /** What binding hands out: the service itself. */
    public class Link extends Binder {
        public VAAnigemaLibDownloadService3 service() {
            return VAAnigemaLibDownloadService3.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadManager.currentService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Link();
    }

    /** Runs the worker, in parallel with the app's other background tasks. */
    public void start(DownloadWorker worker) {
        downloader = worker;
        worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        if (downloader != null) {
            downloader.cancel(true);
        }
        if (DownloadManager.currentService == this) {
            DownloadManager.currentService = null;
        }
        super.onDestroy();
    }
}
