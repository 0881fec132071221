/*
 * Finishes the launch sequence's activity when CodecUtil reports a finish, as the storage error
 * dialog does.
 */
package app.market;

import util.CodecUtil;

public class FinishCallback implements CodecUtil.FinishListener {
    public final LaunchSequence host;

    public FinishCallback(LaunchSequence host) {
        this.host = host;
    }

    @Override
    public void onFinish() {
        host.activity.finish();
    }
}
