package app.dialog;

import android.content.DialogInterface;

import app.market.DownloadCallback;
import jp.co.talrovo.vaanigemalib.downloader.DownloadController;

/**
 * Any button calls refresh(). owner.listener must be a DownloadCallback, or the cast throws.
 */
public class RetryDownloadListener implements DialogInterface.OnClickListener {

    public final DownloadController owner;

    public RetryDownloadListener(DownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((DownloadCallback) owner.listener).owner.refresh();
    }
}
