package app.dialog;

import android.content.DialogInterface;

import app.market.DownloadCallback;
import jp.co.talrovo.vaanigemalib.downloader.DownloadController;

/**
 * Finishes the activity of the callback's owner. owner.listener must be a DownloadCallback,
 * otherwise the cast throws.
 */
public class FinishActivityListener implements DialogInterface.OnClickListener {

    public final DownloadController owner;

    public FinishActivityListener(DownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((DownloadCallback) owner.listener).owner.activity.finish();
    }
}
