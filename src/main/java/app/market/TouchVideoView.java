/*
 * VideoView that calls onUserTouch and then forwards each touch to the native engine under
 * game.lock, but only when interactive and more than 3 seconds after construction; every touch is
 * consumed either way.
 */
package app.market;

import android.view.MotionEvent;
import android.widget.VideoView;

public class TouchVideoView extends VideoView {

    public long lastTouchTime = 0;
    public GameActivity game = null;
    public boolean interactive = false;

    public TouchVideoView(GameActivity game, boolean flag, boolean interactive) {
        super(game.activity);
        this.game = game;
        lastTouchTime = System.currentTimeMillis();
        this.interactive = interactive;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (game != null && interactive) {
            // lastTouchTime is set only in the constructor here; built at 10,000 ms, a touch at
            // 12,500 gives -500 and is ignored, while one at 13,001 gives 1 and goes through.
            if (System.currentTimeMillis() - (lastTouchTime + 3000) > 0) {
                game.onUserTouch();
                synchronized (game.lock) {
                    try {
                        game.engine.JniOnTouchEvent(e);
                    } catch (Exception ex) {
                        game.reportError(ex.toString());
                    }
                }
            }
        }
        return true;
    }
}
