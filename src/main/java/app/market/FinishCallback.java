package app.market;

import app.ui.CodecUtil;

/**
 * Finishes the holder's activity when the error dialog's finish callback fires.
 */
public class FinishCallback implements CodecUtil.FinishListener {
    public final ActivityState host;

    public FinishCallback(ActivityState host) {
        this.host = host;
    }

    @Override
    public void finish() {
        host.activity.finish();
    }
}
