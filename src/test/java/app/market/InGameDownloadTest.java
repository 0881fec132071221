/*
 * Checks the engine's in-game download calls against the fixture's file server: a zip that is
 * fetched, unpacked and confirmed, a missing file reported as an error, and a download cancelled
 * from its progress dialog. All targets lie under a "dl" folder of the app's external files
 * directory.
 */
package app.market;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.talrovo.kineticlib.KineticJavaInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.CodecUtil;

@RunWith(RobolectricTestRunner.class)
public class InGameDownloadTest {

    LaunchFixture f;
    KineticJavaInterface engine;
    String dir;

    @Before
    public void launch() throws Exception {
        f = LaunchFixture.launch();
        engine = f.host.engine.java;
        dir = f.activity.getExternalFilesDir(null) + "/dl/";
    }

    @After
    public void close() {
        f.close();
    }

    @Test
    public void downloadsChecksAndCloses() throws Exception {
        // A one-entry zip, a.txt holding 'A', lets the test detect unpacking by looking for a.txt
        // in dir.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write('A');
        }
        f.server.put("pack.zip", zip.toByteArray());
        engine.market_func_download("u1", "srv", "pack.zip", dir + "pack.zip", 1, 1);
        // The dialog is already showing before any idling, so market_func_download shows it before
        // returning.
        ProgressDialog progress = CodecUtil.progressDialog;
        assertTrue(progress.isShowing());
        f.idle();
        assertTrue(f.engineCalls().contains("JniMarketFuncOnSuccessOnDownload(pack.zip, " + dir + "pack.zip)"));

        // Each name is echoed back with 1 for pack.zip and 0 for none.zip, the same value as the
        // last argument passed.
        engine.market_func_check_download_completed("u1", "srv", "pack.zip", dir + "pack.zip", 1);
        engine.market_func_check_download_completed("u1", "srv", "none.zip", dir + "none.zip", 0);
        assertTrue(f.engineCalls().contains("JniMarketFuncOnCheckDownloadCompleted(pack.zip, 1)"));
        assertTrue(f.engineCalls().contains("JniMarketFuncOnCheckDownloadCompleted(none.zip, 0)"));
        assertTrue(new File(dir, "a.txt").isFile());

        // Closing hides the dialog and also clears the static CodecUtil.progressDialog.
        engine.market_func_close_progress();
        assertFalse(progress.isShowing());
        assertNull(CodecUtil.progressDialog);
    }

    @Test
    public void reportsNotFound() {
        // gone.zip was never put on the server, so it answers 404; the error text carries the
        // status and full URL, and nothing is left at the target.
        engine.market_func_download("u1", "srv", "gone.zip", dir + "gone.zip", 0, 0);
        f.idle();
        assertTrue(f.engineCalls().contains("JniMarketFuncOnErrorOnDownload(gone.zip, HTTP 404 " + f.server.url() + "gone.zip)"));
        assertFalse(new File(dir, "gone.zip").exists());
    }

    @Test
    public void reportsCancel() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // This context is more specific than the fixture's "/" one, so it takes slow.zip and holds
        // the answer until the latch opens.
        f.server.http.createContext("/slow.zip", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('S');
            exchange.close();
        });
        engine.market_func_download("u1", "srv", "slow.zip", dir + "slow.zip", 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button is clicked while the request is still blocked; the server is
        // released only afterwards, and the engine still gets a cancel, not a success.
        CodecUtil.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer.countDown();
        f.idle();
        assertTrue(f.engineCalls().contains("JniMarketFuncOnCancelOnDownload(slow.zip)"));
        assertFalse(new File(dir, "slow.zip").exists());
    }
}
