/*
 * Runs the engine's shop calls against an IaiServer on loopback. launch saves that server's URL as
 * shop_url and a shop token in shared preferences, then opens the fixture, confirms its dialog and
 * waits for step 4 before taking the host and engine. await idles until some engine call starts
 * with the given prefix. The server requires a token, hands out nonces and knows no item, so
 * checks and purchases end in error answers that the tests read from the engine calls.
 */
package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Collections;

import app.purchase.IaiServer;
import jp.co.talrovo.kineticlib.KineticJavaInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.CodecUtil;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Set by launch in each test; close stops both the fixture and the server.
     */
    IaiServer shop;
    LaunchFixture f;
    KineticJavaInterface engine;

    /** A real launch to step 4, shop_url at the stand-in, the shop token saved as given. */
    void launch(String token) throws Exception {
        shop = new IaiServer();
        f = LaunchFixture.prepare();
        Context app = RuntimeEnvironment.getApplication();
        // Written with commit before the fixture opens, so the launch already reads this shop_url
        // and token.
        app.getSharedPreferences("config", 0).edit().putString("shop_url", shop.url() + "api/").commit();
        app.getSharedPreferences("VAMarketPref", 0).edit().putString("iai_token", token).commit();
        // The positive button of the launch dialog lets the launch go on to step 4.
        f.open().click(AlertDialog.BUTTON_POSITIVE);
        f.idleUntil(() -> f.activity.stateHolder.step == 4);
        f.host = f.activity.stateHolder.host;
        engine = f.host.engine.java;
    }

    /** Runs the looper and background work until the engine has received the call. */
    void await(String call) {
        // Matches by prefix, because the error calls carry server text that each test checks
        // separately.
        f.idleUntil(() -> f.engineCalls().stream().anyMatch(c -> c.startsWith(call)));
    }

    @After
    public void close() {
        f.close();
        shop.stop();
    }

    @Test
    public void checkAndPurchaseEndInTheKeyError() throws Exception {
        launch("token-1");
        engine.market_func_check_item_in_hand("gem", 1);
        await("JniMarketFuncOnErrorOnCheckItemInHand");
        assertTrue(f.engineCalls().contains("JniMarketFuncOnErrorOnCheckItemInHand(密钥错误。)"));
        // After the check the shared progress dialog is null; after the purchase below it is left
        // showing.
        assertNull(CodecUtil.progressDialog);
        engine.market_func_purchase_item("gem", 0);
        await("JniMarketFuncOnErrorOnPurchaseItem");
        assertTrue(f.engineCalls().contains("JniMarketFuncOnErrorOnPurchaseItem(密钥错误。)"));
        assertTrue(CodecUtil.progressDialog.isShowing());
        engine.start_purchase(1, "gem", "Gem");
        // start_purchase shows a fragment tagged purchase_item, and JniOnEndPurchase(11) is sent
        // only once its positive button is clicked.
        f.idleUntil(() -> f.activity.getFragmentManager().findFragmentByTag("purchase_item") != null);
        assertFalse(f.engineCalls().contains("JniOnEndPurchase(11)"));
        f.click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(f.engineCalls().contains("JniOnEndPurchase(11)"));
        // check_purchase answers 56 locally for an item the shop never sold in this test.
        assertEquals(56, engine.check_purchase("gem"));
        // Only the nonce path was requested, three times, each request carrying the saved token;
        // no item or purchase path was hit.
        assertEquals(Collections.nCopies(3, "GET /api/iai/3/nonce token-1"), shop.requests);
    }

    @Test
    public void serverErrorAnswerReachesTheEngine() throws Exception {
        // An empty token makes the server answer 401, and the engine's error text ends with the
        // raw JSON body.
        launch("");
        engine.market_func_check_item_in_hand("gem", 1);
        await("JniMarketFuncOnErrorOnCheckItemInHand");
        assertTrue(f.engineCalls().contains("JniMarketFuncOnErrorOnCheckItemInHand(连接解析失败。"
                + "{\"error\":401,\"error_description\":\"Iai-Authorization required\"})"));
    }

    @Test
    public void networkFailureReachesTheEngine() throws Exception {
        launch("token-1");
        // With the server stopped the connection fails, so the engine's error names
        // java.net.ConnectException.
        shop.stop();
        engine.market_func_purchase_item("gem", 1);
        await("JniMarketFuncOnErrorOnPurchaseItem");
        assertTrue(f.engineCalls().stream().anyMatch(c -> c.startsWith("JniMarketFuncOnErrorOnPurchaseItem(IO エラーです。java.net.ConnectException")));
    }

    @Test
    public void cancelledProgressDialogCancelsThePurchase() throws Exception {
        launch("token-1");
        engine.market_func_purchase_item("gem", 1);
        // Cancelling right after the purchase call ends in the cancel callback; the final idle
        // lets any late answer arrive, so the check that no error follows means something.
        CodecUtil.progressDialog.cancel();
        await("JniMarketFuncOnCancelOnPurchaseItem()");
        f.idle();
        assertFalse(f.engineCalls().stream().anyMatch(c -> c.startsWith("JniMarketFuncOnErrorOnPurchaseItem")));
    }
}
