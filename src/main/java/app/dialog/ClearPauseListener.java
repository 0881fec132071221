package app.dialog;

import android.content.DialogInterface;

import jp.co.talrovo.vaanigemalib.downloader.DownloadController;
import jp.co.talrovo.vaanigemalib.downloader.DownloadWorker;

public class ClearPauseListener implements DialogInterface.OnClickListener {

    public final DownloadController owner;

    public ClearPauseListener(DownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clears the start question flag even with no service. The worker is unpaused only when both
        // the service and the worker exist.
        owner.startQuestionPending = false;
        if (owner.service != null) {
            DownloadWorker worker = owner.service.downloader;
            if (worker != null) {
                worker.paused = false;
            }
        }
    }
}
