/*
 * A CodecUtil.FinishListener whose onFinish does nothing; the game argument is ignored.
 */
package app.market;

import util.CodecUtil;

public class EmptyCallback implements CodecUtil.FinishListener {
    public EmptyCallback(GameActivity game) {
    }

    @Override
    public void onFinish() {
    }
}
