package app.market;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class GameSurfaceView extends GLSurfaceView {
    public GameActivity game = null;

    public GameSurfaceView(GameActivity game) {
        super(game.activity);
        this.game = game;
        setRenderer(new GameRenderer(game));
        // Frames are drawn only on requestRender() or surface changes, not continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (game != null) {
            // Touches arrive on the UI thread while rendering runs elsewhere; lock
            // serialises engine calls, which are made only while running, as the renderer's are.
            synchronized (game.lock) {
                if (game.running) {
                    try {
                        game.engine.JniOnTouchEvent(event);
                    } catch (Exception e) {
                        game.reportError(e.toString());
                    }
                }
            }
        }
        // Always true, so the view consumes every touch and keeps receiving the gesture, even with
        // no game.
        return true;
    }
}
