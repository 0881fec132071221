package app.market;

import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * Video view that forwards touches to native code after a fixed delay following construction.
 */
public class TouchVideoView extends VideoView {

    public long lastTouchTime = 0;
    public GameActivity engine = null;
    public boolean interactive = false;

    public TouchVideoView(GameActivity eng, boolean flag, boolean interactive) {
        super(eng.activity);
        engine = eng;
        lastTouchTime = System.currentTimeMillis();
        this.interactive = interactive;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (engine != null && interactive) {
            // Ignores touches until 3000 ms after lastTouchTime. For example, created at t=10000,
            // touches up to t=13000 are dropped.
            if (System.currentTimeMillis() - (lastTouchTime + 3000) > 0) {
                engine.onUserTouch();
                synchronized (engine.lock) {
                    try {
                        engine.engine.JniOnTouchEvent(e);
                    } catch (Exception ex) {
                        engine.reportError(ex.toString());
                    }
                }
            }
        }
        // Always consumes the event, even when it is ignored.
        return true;
    }
}
