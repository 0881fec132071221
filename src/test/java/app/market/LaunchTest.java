/*
 * Runs LauncherActivity from start-up to the game screen and through its failure paths: no
 * external storage, a download that fails with HTTP 404 and is retried, and a download declined at
 * the question dialog. Dialogs are found by their managed id, CodecUtil.dialogBase plus an offset,
 * through the fixture.
 */
package app.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import util.CodecUtil;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void opensWhiteAndFinishesWithoutStorage() {
        // With storage in an unknown state the launcher shows a dialog once started, and its
        // positive button finishes the activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        // Only create runs here, so the white root background is checked before start and resume.
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).create();
        ViewGroup content = launcher.get().findViewById(android.R.id.content);
        RelativeLayout root = (RelativeLayout) content.getChildAt(0);
        assertEquals(Color.WHITE, ((ColorDrawable) root.getBackground()).getColor());

        launcher.start().resume();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(launcher.get().getMainLooper()).idle();
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void launchesToTheGame() throws Exception {
        LaunchFixture f = LaunchFixture.launch();
        File data = new File(f.activity.getExternalFilesDir(null), LaunchFixture.DATA_FILE);
        assertArrayEquals(LaunchFixture.DATA, Files.readAllBytes(data.toPath()));
        assertEquals("JniOnInit()", f.engineCalls().get(0));
        assertEquals("JniOnCreate(1)", f.engineCalls().get(1));
        NotificationManager notifications = f.activity.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(AppConstants.channelId));
        // The content view's first child is a FrameLayout whose first child is the GL surface.
        FrameLayout frame = (FrameLayout) ((ViewGroup) f.activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof GameSurfaceView);
        // close destroys the download service and stops the file server; launch does neither
        // itself.
        f.close();
    }

    @Test
    public void failedDownloadRetries() throws Exception {
        LaunchFixture f = LaunchFixture.prepare();
        // Clearing the files before open makes the data download get a 404 after the first
        // positive click.
        f.server.files.clear();
        f.open().click(AlertDialog.BUTTON_POSITIVE);
        f.idleUntil(() -> f.dialogShown(CodecUtil.dialogBase + 20));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("HTTP 404"));

        // The file is served again before the retry click, so the second attempt succeeds and the
        // download question, offset 23, comes back.
        f.server.put(LaunchFixture.DATA_FILE, LaunchFixture.DATA);
        f.click(AlertDialog.BUTTON_POSITIVE);
        f.idleUntil(() -> f.dialogShown(CodecUtil.dialogBase + 23));
        f.click(AlertDialog.BUTTON_POSITIVE);
        f.idleUntil(() -> f.activity.stateHolder.step == 4);
        assertTrue(new File(f.activity.getExternalFilesDir(null), LaunchFixture.DATA_FILE).isFile());
        f.close();
    }

    @Test
    public void cancelledDownloadExits() throws Exception {
        LaunchFixture f = LaunchFixture.prepare().open();
        // Declining the download question leads to dialog offset 24, whose positive button
        // finishes the launcher with no data file written.
        f.click(AlertDialog.BUTTON_NEGATIVE);
        f.idleUntil(() -> f.dialogShown(CodecUtil.dialogBase + 24));
        f.click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(f.activity.isFinishing());
        assertFalse(new File(f.activity.getExternalFilesDir(null), LaunchFixture.DATA_FILE).exists());
        f.close();
    }
}
