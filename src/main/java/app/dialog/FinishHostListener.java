package app.dialog;

import android.content.DialogInterface;

import app.market.DownloadCallback;
import jp.co.talrovo.vaanigemalib.downloader.DownloadController;

/**
 * Any button finishes the owner's activity. owner.listener must be a DownloadCallback, or the cast
 * throws.
 */
public class FinishHostListener implements DialogInterface.OnClickListener {

    public final DownloadController owner;

    public FinishHostListener(DownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((DownloadCallback) owner.listener).owner.activity.finish();
    }
}
