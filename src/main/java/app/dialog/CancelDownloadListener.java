/*
 * Clears the owner's pending start-question flag on any dialog button, then cancels the service's
 * downloader task if both exist. The flag is cleared even with no service.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.AsyncTask;

import jp.co.talrovo.vaanigemalib.downloader.DownloadController;

public class CancelDownloadListener implements DialogInterface.OnClickListener {

    public final DownloadController owner;

    public CancelDownloadListener(DownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.startQuestionPending = false;
        if (owner.service != null) {
            AsyncTask task = owner.service.downloader;
            if (task != null) {
                // Passing true lets the task's running thread be interrupted, not just skipped.
                task.cancel(true);
            }
        }
    }
}
