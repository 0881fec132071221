package app.dialog;

import android.content.DialogInterface;

import app.market.DownloadCallback;
import jp.co.talrovo.vaanigemalib.downloader.DownloadController;

/**
 * Finishes the owner's activity on any button. owner.listener must be a DownloadCallback, or the
 * cast throws.
 */
public class FinishDialogListener implements DialogInterface.OnClickListener {

    public final DownloadController owner;

    public FinishDialogListener(DownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((DownloadCallback) owner.listener).owner.activity.finish();
    }
}
