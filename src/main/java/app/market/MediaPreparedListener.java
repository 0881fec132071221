/*
 * Once the media is prepared and video is enabled, sets the volume of both channels and starts
 * videoView.
 */
package app.market;

import android.media.MediaPlayer;

public class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final GameActivity game;

    public MediaPreparedListener(GameActivity game) {
        this.game = game;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (game.videoEnabled) {
            // Dividing by 255 gives 1.0 for 255 and about 0.50 for 128.
            float volume = game.volume / 255.0F;
            mp.setVolume(volume, volume);
            game.videoView.start();
        }
    }
}
