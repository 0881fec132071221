package app.market;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread and only drives the sound-only frame, under lock.
 */
public class DrawFrameTimerTask extends TimerTask {
    public final GameActivity game;

    public DrawFrameTimerTask(GameActivity game) {
        this.game = game;
    }

    @Override
    public void run() {
        synchronized (game.lock) {
            if (game.videoEnabled) {
                try {
                    game.engine.JniOnDrawFrameSoundOnly();
                } catch (Exception e) {
                    // Caught because an exception escaping a TimerTask ends the Timer's thread.
                    game.reportError(e.toString());
                }
            }
        }
    }
}
