package jp.co.talrovo.vaanigemalib.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Downloads run without a controller (the game's own): binds the download service, runs the
 * worker in it, and closes it again.
 */
public class DownloadManager {

    /** The download service while it exists. */
    public static VAAnigemaLibDownloadService3 currentService;

    static Context context;
    static ServiceConnection connection;

    /** Hands the worker to the service once bound; the service is created if it is not running. */
    public static class Connection implements ServiceConnection {
        public final DownloadWorker worker;

        public Connection(DownloadWorker worker) {
            this.worker = worker;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ((VAAnigemaLibDownloadService3.Link) binder).service().start(worker);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    public static void download(Context appContext, DownloadWorker worker) {
        downloadClose();
        context = appContext.getApplicationContext();
        connection = new Connection(worker);
        context.bindService(new Intent(context, VAAnigemaLibDownloadService3.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** Ends the download: a worker still running is cancelled and the service let go. */
    public static void downloadClose() {
        VAAnigemaLibDownloadService3 service = currentService;
        if (service != null && service.downloader != null) {
            service.downloader.cancel(true);
        }
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
    }
}
