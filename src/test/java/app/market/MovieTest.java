/*
 * Drives the engine's movie calls on a launched host under Robolectric and checks what the
 * activity does with them. After the looper idles, play_movie has built a TouchVideoView inside
 * touchLayout on rootLayout and hidden glView. The test fires the view shadow's prepared and
 * completion listeners by hand, with a MediaPlayer it prepares itself. While the movie shows, a
 * frame timer sends sound-only frames, and lastTouchTime gates touches. stop_movie or an activity
 * pause detaches the layout, shuts the timer down and shows glView again.
 */
package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.talrovo.kineticlib.KineticJavaInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {

    /**
     * Counts exact matches of one call string, so a single touch can be told apart from repeated
     * frames.
     */
    private int count(LaunchFixture f, String call) {
        return Collections.frequency(f.engineCalls(), call);
    }

    @Test
    public void playsLoopsTakesTouchesStopsAndClosesOnPause() throws Exception {
        LaunchFixture f = LaunchFixture.launch();
        GameActivity host = f.host;
        KineticJavaInterface java = host.engine.java;
        f.server.put("op.mp4", new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
        String url = f.server.url() + "op.mp4";

        java.play_movie(url, Color.BLUE, 1, 0, 1);
        // The alive flag already reads 1 before the looper runs, so play_movie sets it at once;
        // the view and layouts appear only after f.idle().
        assertEquals(1, java.check_movie_is_alive());
        f.idle();
        TouchVideoView video = host.videoView;
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(url, shadow.getVideoPath());
        assertSame(host.touchLayout, video.getParent());
        assertSame(host.rootLayout, host.touchLayout.getParent());
        assertEquals(View.INVISIBLE, host.glView.getVisibility());

        // The player has prepared the file: the movie starts at full volume.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(100, 0));
        // The prepared handler is given this player, so the volume it sets can be read back
        // through the player's shadow.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(url);
        player.prepare();
        shadow.getOnPreparedListener().onPrepared(player);
        assertTrue(video.isPlaying());
        assertEquals(1.0f, shadowOf(player).getLeftVolume(), 0);
        // At its end it is stopped and started again.
        shadow.getOnCompletionListener().onCompletion(player);
        // The loop shows up as a pause before the restart: the previous state is PAUSE and the
        // view plays again.
        assertEquals(ShadowVideoView.PAUSE, shadow.getPrevVideoState());
        assertTrue(video.isPlaying());

        // Sound-only frames every 100 ms while it plays.
        Thread.sleep(350);
        assertTrue(count(f, "JniOnDrawFrameSoundOnly()") >= 3);

        // Touches reach the engine only 3 s after the movie view was made, or after the last one.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0);
        String touch = "JniOnTouchEvent(0, 10.0, 20.0)";
        // This first touch comes right after the view was made, inside the 3 s window, so the
        // engine gets nothing.
        video.onTouchEvent(down);
        assertEquals(0, count(f, touch));
        // Moving the stamp back 3001 ms, just past 3000, lets the next touch through, and that
        // touch renews the stamp.
        video.lastTouchTime -= 3001;
        video.onTouchEvent(down);
        assertEquals(1, count(f, touch));
        // After the touch that passed, neither a touch on touchLayout nor another one on the video
        // within 3 s adds a call.
        host.touchLayout.onTouchEvent(down);
        video.onTouchEvent(down);
        assertEquals(1, count(f, touch));

        // Kept in locals so they can still be checked after stop_movie ends the movie.
        View layout = host.touchLayout;
        ScheduledExecutorService timer = host.frameTimer;
        // A second play while the movie shows leaves it as it is; stopping still ends it.
        java.play_movie(url, Color.BLUE, 1, 0, 1);
        f.idle();
        java.stop_movie();
        f.idle();
        assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
        assertNull(layout.getParent());
        // awaitTermination is true only once the executor has been shut down and its tasks are
        // done, so the frame timer was stopped.
        assertTrue(timer.awaitTermination(1, TimeUnit.SECONDS));
        assertEquals(View.VISIBLE, host.glView.getVisibility());
        assertEquals(0, java.check_movie_is_alive());

        // A pause stops and closes a playing movie.
        java.play_movie(url, Color.BLACK, 0, 0, 0);
        f.idle();
        shadow = shadowOf(host.videoView);
        layout = host.touchLayout;
        timer = host.frameTimer;
        // pause() runs the activity's pause with no stop_movie call, and the same teardown must
        // follow.
        f.controller.pause();
        assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
        assertNull(layout.getParent());
        assertTrue(timer.awaitTermination(1, TimeUnit.SECONDS));
        assertEquals(0, java.check_movie_is_alive());
        f.close();
    }
}
