package app.market;

import android.media.MediaPlayer;

public class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final GameActivity game;

    public MediaCompletionListener(GameActivity game) {
        this.game = game;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (game.videoEnabled) {
            // Loops by stopping, clearing videoPlaying, then starting again. With video disabled,
            // playback simply ends.
            game.pauseMovie();
            game.videoPlaying = false;
            game.restartMovie();
        }
    }
}
