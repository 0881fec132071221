/*
 * Connection builds a worker over files once the service binds. ProgressTimer then polls that
 * worker every PERIOD on the main looper, sharing service, progressTask and startQuestionPending
 * with the class. files, serverUrl, outputDir, title and listener must be set before binding.
 * progressTask must hold a timer before that timer is scheduled, because a run whose timer is not
 * the current progressTask does nothing. The timer keeps rescheduling itself until the worker
 * finishes, then ends the service and reports once.
 */
package jp.co.talrovo.vaanigemalib.downloader;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.DownloadException;
import app.common.Downloader;
import util.CodecUtil;

/**
 * Step 3: fetches the data files from serverUrl into outputDir through the download service.
 * The progress timer watches the worker on the main thread: it asks before the download starts
 * (dialog dialogBase + 23), shows the progress, and at the end either hands over to the listener or
 * shows the failure (20 retry, 22 exit) or the cancel (24 exit).
 */
public class DownloadController implements Downloader {

    /** Milliseconds between two looks of the progress timer. */
    public static final long PERIOD = 200L;

    public final Activity activity;
    public String title;
    public String serverUrl;
    /** Names of the data files still to fetch. */
    public List<String> files = new ArrayList<>();
    public String outputDir;
    public VAAnigemaLibDownloadService3 service;
    /** True while the start question (dialog 23) waits for an answer. */
    public boolean startQuestionPending;
    public Downloader.DownloadListener listener;
    public ProgressTimer progressTask;
    public final ServiceConnection connection = new Connection();
    final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadController(Activity activity) {
        this.activity = activity;
    }

    /** Once bound, the service runs a worker for the files; it waits for the player's start. */
    public class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((VAAnigemaLibDownloadService3.Link) binder).service();
            List<String> urls = new ArrayList<>();
            List<File> targets = new ArrayList<>();
            for (String file : files) {
                // Names are joined as they are, with no separator added, so serverUrl must already
                // end where a file name can follow.
                urls.add(serverUrl + file);
                targets.add(new File(outputDir, file));
            }
            // rename is on, so a target appears only once complete; there is no listener, so the
            // timer polls progress instead.
            DownloadWorker worker = new DownloadWorker(urls, targets, true, null);
            // With files left the worker waits for the answer to dialog 23. With none it runs an
            // empty loop and finishes at once, so the timer hands an empty list to the listener.
            worker.paused = !files.isEmpty();
            service.start(worker);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The timer then finds no worker and keeps polling.
            service = null;
        }
    }

    public class ProgressTimer implements Runnable {

        public void schedule(long delay) {
            handler.postDelayed(this, delay);
        }

        public void cancel() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // A timer that was replaced, or cleared at the end, stops here without rescheduling.
            if (progressTask != this) {
                // replaced by a newer timer
                return;
            }
            DownloadWorker worker = service == null ? null : service.downloader;
            if (worker == null) {
                schedule(PERIOD);
                return;
            }
            int base = CodecUtil.dialogBase;
            // The status turns FINISHED only after onPostExecute or onCancelled has stored
            // failure, so failure is set by the time it is read below.
            if (worker.getStatus() != AsyncTask.Status.FINISHED) {
                if (worker.isCancelled()) {
                    // cancelPending keeps the cancel dialog from being shown again on every tick.
                    if (!CodecUtil.cancelPending) {
                        CodecUtil.cancelPending = true;
                        CodecUtil.showDialog(activity, base + 3, message("正在取消处理…。"));
                    }
                } else if (worker.paused) {
                    if (!startQuestionPending) {
                        startQuestionPending = true;
                        CodecUtil.showDialog(activity, base + 23,
                                message("需要下载 " + files.size() + " 个数据文件。要开始下载吗？"));
                    }
                } else {
                    if (CodecUtil.progressDialog == null) {
                        CodecUtil.showProgressDialog(activity, title, null);
                    }
                    CodecUtil.progressDialog.setProgress(worker.progress);
                }
                schedule(PERIOD);
                return;
            }

            // Cleared first, so cancelProgress and any other queued run of this timer do nothing.
            progressTask = null;
            Context appContext = activity.getApplicationContext();
            appContext.unbindService(connection);
            appContext.stopService(new Intent(appContext, VAAnigemaLibDownloadService3.class));
            service = null;
            if (CodecUtil.activeDialog != null) {
                CodecUtil.activeDialog = null;
                activity.dismissDialog(base + 3);
            }
            // Reset so that a later cancel shows its dialog again.
            CodecUtil.cancelPending = false;
            // Cancel is tested first because an interrupted or stopped worker returns null and
            // would otherwise look successful. A DownloadException gets retry dialog 20; any other
            // failure gets exit dialog 22.
            if (worker.isCancelled()) {
                CodecUtil.showError(activity, base + 24, message("下载已取消。"));
            } else if (worker.failure instanceof DownloadException) {
                CodecUtil.showError(activity, base + 20,
                        message("下载失败了。" + ((DownloadException) worker.failure).reason));
            } else if (worker.failure != null) {
                CodecUtil.showError(activity, base + 22, message("无法保存数据。" + worker.failure));
            } else {
                CodecUtil.closeProgressDialog(activity);
                listener.onDownloaded(files);
            }
        }
    }

    private static Bundle message(String text) {
        Bundle args = new Bundle();
        args.putString("message", text);
        return args;
    }

    /**
     * Drops only the timer's next queued run; the worker and the service binding are left as they
     * are.
     */
    public void cancelProgress() {
        if (progressTask != null) {
            progressTask.cancel();
        }
    }
}
