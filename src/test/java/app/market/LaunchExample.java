package app.market;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the launcher under Robolectric, runs the start-up steps
 * against a file server on 127.0.0.1, answers the download question and prints what the engine
 * stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void start() throws Exception {
        LaunchFixture f = LaunchFixture.prepare().open();
        System.out.println("step " + f.activity.stateHolder.step + ", download server " + f.server.url());
        f.click(android.app.AlertDialog.BUTTON_POSITIVE);
        f.idleUntil(() -> f.activity.stateHolder.step == 4);
        System.out.println("downloaded " + new java.io.File(f.activity.getExternalFilesDir(null), LaunchFixture.DATA_FILE));
        System.out.println("step " + f.activity.stateHolder.step + ", screen " + f.activity.stateHolder.host.rootLayout.getChildAt(0));
        f.engineCalls().forEach(call -> System.out.println("engine: " + call));
        f.close();
    }
}
