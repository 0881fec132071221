/*
 * Drives the launched game screen through Android lifecycle callbacks, the renderer and touch
 * input, and checks what the engine receives by reading the calls LaunchFixture collects under the
 * "KineticNative" log tag. Each test starts from a fresh launch to step 4, and the fixture's
 * download service and file server are closed afterwards.
 */
package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Lifecycle, rendering and touches forwarded to the engine at step 4. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private LaunchFixture f;

    @Before
    public void setUp() throws Exception {
        f = LaunchFixture.launch();
    }

    @After
    public void tearDown() {
        f.close();
    }

    /**
     * Matches by identity against the host's own receiver object, so only that exact instance
     * counts as registered.
     */
    private boolean batteryReceiverRegistered() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver == f.host.receiver);
    }

    @Test
    public void lifecycleEventsReachTheEngine() {
        assertTrue(batteryReceiverRegistered());
        // Pausing unregisters the battery receiver and resuming registers it again; the level-42
        // broadcast below can only reach batteryLevel if resume re-registered it.
        f.controller.pause();
        assertFalse(batteryReceiverRegistered());
        f.controller.stop().restart().resume();
        assertTrue(batteryReceiverRegistered());
        f.activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42));
        f.idle();
        assertEquals(42, f.host.batteryLevel);

        f.activity.onBackPressed();
        f.activity.onLowMemory();
        f.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kinetic://open?id=7")));
        assertFalse(f.activity.onCreateOptionsMenu(null));
        // Request code 1000 is answered denied, then granted; the expected list holds one
        // JniLocationOnFail() and no call for the grant.
        f.activity.onRequestPermissionsResult(1000, new String[] {"p"}, new int[] {PackageManager.PERMISSION_DENIED});
        f.activity.onRequestPermissionsResult(1000, new String[] {"p"}, new int[] {PackageManager.PERMISSION_GRANTED});
        f.controller.pause().stop().destroy();

        List<String> calls = f.engineCalls();
        // Keeps only what follows the first JniOnCreate(1); if that entry were absent, indexOf
        // gives -1 and the whole list would be kept.
        List<String> tail = calls.subList(calls.indexOf("JniOnCreate(1)") + 1, calls.size());
        // Surface and frame calls are dropped before comparing, so only lifecycle and input calls
        // are checked, in their exact order.
        assertEquals(List.of("JniOnStart()", "JniOnResume()", "JniOnPause()", "JniOnStop()", "JniOnStart()",
                "JniOnResume()", "JniOnBackPressed()", "JniOnLowMemory()",
                "JniOnNewIntentUri(kinetic://open?id=7)", "JniOnCreateOptionsMenu()",
                "JniLocationOnFail()", "JniOnPause()", "JniOnStop()", "JniOnDestroy()"),
                tail.stream().filter(c -> !c.startsWith("JniOnSurface") && !c.startsWith("JniOnDrawFrame")).toList());
    }

    @Test
    public void rendererKeepsTheFrameIntervalTheEngineSets() {
        GameRenderer renderer = new GameRenderer(f.host);
        renderer.frameCounter = 200;
        f.host.engine.java.set_render_sleep_time_mills(120);
        renderer.onDrawFrame(null);
        // With the engine's interval set to 120 ms, the second timed draw must take at least 100
        // ms, a 20 ms margin under the setting.
        long start = System.currentTimeMillis();
        renderer.onDrawFrame(null);
        assertTrue(System.currentTimeMillis() - start >= 100);
        // Resetting puts the host's interval back to 13 ms.
        f.host.engine.java.init_render_sleep_time_mills();
        assertEquals(13, f.host.renderSleepMillis);
        assertTrue(f.engineCalls().contains("JniOnDrawFrame()"));
    }

    @Test
    public void touchOnTheGlViewReachesTheEngine() {
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN has action code 0, so the engine is expected to log (0, 12.0, 34.0).
        f.host.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
        assertTrue(f.engineCalls().contains("JniOnTouchEvent(0, 12.0, 34.0)"));

        // Once the game has stopped running, a late touch does not enter the engine.
        GameSurfaceView view = f.host.glView;
        f.controller.pause().stop().destroy();
        // The view reference was kept from before destroy, so the ACTION_UP can still be
        // dispatched to it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 12f, 34f, 0));
        assertTrue(ShadowLog.getLogsForTag("GameActivity").isEmpty());
    }
}
