/*
 * Drives the engine's dialog and screen calls under Robolectric and checks both the views they
 * create and the callbacks sent back, read as text lines from the recorded engine calls. Tests
 * idle the main looper before inspecting dialogs or views, then press dialog buttons through the
 * fixture.
 */
package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.List;

import jp.co.talrovo.kineticlib.KineticJavaInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import util.CodecUtil;

/** Engine dialogs and screen services, called the way the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class EngineDialogsTest {
    private LaunchFixture f;
    private KineticJavaInterface java;

    @Before
    public void setUp() throws Exception {
        f = LaunchFixture.launch();
        java = f.host.engine.java;
    }

    @After
    public void tearDown() {
        f.close();
    }

    /**
     * Finds the managed dialog with id AppConstants.dialogIdBase plus the given offset (2001 edit
     * box, 2002 edit message), checks that it is showing and returns its EditText view.
     */
    private EditText openDialogInput(int id) {
        f.idle();
        AlertDialog dialog = (AlertDialog) shadowOf(f.activity).getDialogById(AppConstants.dialogIdBase + id);
        assertTrue(dialog.isShowing());
        return (EditText) shadowOf(dialog).getView();
    }

    @Test
    public void editDialogsAnswerTheEngine() {
        java.open_edit_box("Title", "start", "", "OK", "Cancel", "");
        EditText box = openDialogInput(2001);
        assertEquals("start", box.getText().toString());
        // The selection covers all five characters of "start", so typing replaces the starting
        // text.
        assertEquals(5, box.getSelectionEnd() - box.getSelectionStart());
        // The edit box converts full-width letters and digits and the ideographic space to ASCII,
        // so OK sends "ABC1 x".
        box.setText("ＡＢＣ１　x");
        f.click(AlertDialog.BUTTON_POSITIVE);

        java.open_edit_msg("Msg", "hello", "", "OK", "Cancel", "");
        // The edit message dialog sends its text unconverted, so full-width ABC arrives as typed.
        openDialogInput(2002).setText("ＡＢＣ");
        f.click(AlertDialog.BUTTON_POSITIVE);
        java.open_edit_msg("Msg", "hello", "", "OK", "Cancel", "");
        openDialogInput(2002).setText("typed");
        // Cancel sends the starting text "hello", not what was typed.
        f.click(AlertDialog.BUTTON_NEGATIVE);

        assertTrue(f.engineCalls().containsAll(List.of("JniOnOkOnEditBox(ABC1 x)",
                "JniOnOkOnEditMsg(ＡＢＣ)", "JniOnCancelOnEditMsg(hello)")));
    }

    @Test
    public void emptyEditBoxAndCancelSendTheStartText() {
        java.open_edit_box("Title", "", "", "OK", "Cancel", "");
        openDialogInput(2001);
        // OK on an empty box sends an empty string, while Cancel sends the start text "keep" even
        // after editing.
        f.click(AlertDialog.BUTTON_POSITIVE);
        java.open_edit_box("Title", "keep", "", "OK", "Cancel", "");
        openDialogInput(2001).setText("typed");
        f.click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(f.engineCalls().containsAll(List.of("JniOnOkOnEditBox()", "JniOnCancelOnEditBox(keep)")));
    }

    @Test
    public void playerNameStartsWithTheDefaultAndIsCutAt16() {
        java.start_input_name("Hero");
        f.idle();
        assertEquals("Hero", f.host.nameEdit.getText().toString());
        // Twenty letters are entered; the engine receives only the first 16.
        f.host.nameEdit.setText("ABCDEFGHIJKLMNOPQRST");
        f.click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(f.engineCalls().contains("JniOnEndInputName(2, ABCDEFGHIJKLMNOP)"));
    }

    @Test
    public void alertToastAndCancelInProgressDialog() {
        java.show_alert_dialog("Server busy");
        java.disp_toast("Saved");
        f.idle();
        assertEquals("Server busy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // With a cancel still pending, resuming shows the cancel-in-progress dialog again and
        // pausing takes it down.
        CodecUtil.cancelPending = true;
        f.controller.pause().resume();
        f.idle();
        assertTrue(f.dialogShown(CodecUtil.dialogBase + 3));
        f.controller.pause();
        assertTrue(!f.dialogShown(CodecUtil.dialogBase + 3));
    }

    @Test
    public void screenServices() {
        // Orientation fix 0 requests sensor landscape and 1 requests sensor portrait.
        java.set_orientation_fix(0);
        f.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, f.activity.getRequestedOrientation());
        java.set_orientation_fix(1);
        f.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, f.activity.getRequestedOrientation());
        float density = f.activity.getResources().getDisplayMetrics().density;
        // Status bar height is 25 dp rounded up to whole pixels; at density 1.5 that is 37.5,
        // reported as 38.
        assertEquals((int) Math.ceil(25 * density), java.get_status_bar_height());
        assertEquals(f.activity.getResources().getDisplayMetrics().widthPixels, java.get_display_width());

        java.chatbox_create("hi", 10, 20, 300, 40, 1);
        // The emoji is a surrogate pair and is dropped, leaving "chat ok".
        java.chatbox_set_value("chat \uD83D\uDE00ok");
        // Colors are given as four 0-255 channels; these calls are expected to produce a pure red
        // background and pure blue text.
        java.chatbox_set_background_color(255, 0, 0, 255);
        java.chatbox_set_moji_color(0, 0, 255, 255);
        java.chatbox_set_pos(30, 40);
        // Display flag 0 hides the box as INVISIBLE, which keeps its layout space.
        java.chatbox_set_disp(0);
        f.idle();
        EditText chat = f.host.chatBox;
        assertEquals(f.host.rootLayout, chat.getParent());
        assertEquals("chat ok", java.chatbox_get_value());
        assertEquals(Color.RED, ((ColorDrawable) chat.getBackground()).getColor());
        assertEquals(Color.BLUE, chat.getCurrentTextColor());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) chat.getLayoutParams();
        assertEquals(30, params.leftMargin);
        assertEquals(40, params.topMargin);
        assertEquals(View.INVISIBLE, chat.getVisibility());
        // Deleting removes the box from the root layout, and chatbox_check_exist then reports 0.
        java.chatbox_delete();
        f.idle();
        assertEquals(0, java.chatbox_check_exist());
        assertEquals(null, chat.getParent());

        java.copy_text_to_clipboard("copied");
        java.open_url("http://127.0.0.1/page");
        java.open_mailer("a@example.com", "Subject", "Body");
        // finish_game is expected to leave the activity finishing after the clipboard, URL and
        // mail requests have taken effect.
        java.finish_game();
        f.idle();
        ClipboardManager clipboard = (ClipboardManager) f.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent mail = shadowOf(f.activity).getNextStartedActivity();
        assertEquals("mailto:a@example.com", mail.getDataString());
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://127.0.0.1/page", shadowOf(f.activity).getNextStartedActivity().getDataString());
        assertTrue(f.activity.isFinishing());
    }
}
