/*
 * Does on dialog cancellation what the button handler does: clears the owner's start-question flag
 * and cancels the service's downloader task with interruption. This covers a dialog dismissed
 * without any button.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.AsyncTask;

import jp.co.talrovo.vaanigemalib.downloader.DownloadController;

public class CancelDownloadOnCancelListener implements DialogInterface.OnCancelListener {

    public final DownloadController owner;

    public CancelDownloadOnCancelListener(DownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.startQuestionPending = false;
        // The flag above is cleared even when no service or task exists.
        if (owner.service != null) {
            AsyncTask task = owner.service.downloader;
            if (task != null) {
                task.cancel(true);
            }
        }
    }
}
