/*
 * Exercises the engine's store billing calls against the Store class that BillingClientImpl is
 * given in these tests. setUp launches the host and calls google_play_func_start_up, which
 * connects BillingManager.client. answer counts the engine's earlier calls of a name, makes the
 * request, idles until a new call of that name arrives and returns it, so asynchronous replies are
 * matched to their requests. Store.stock offers items and Store.own makes one owned; the test
 * reads result codes and local state back through the engine interface. A separate test checks
 * that destroying the activity ends the client's connection.
 */
package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import billing.BillingManager;
import jp.co.talrovo.kineticlib.KineticJavaInterface;

@RunWith(RobolectricTestRunner.class)
public class StoreBillingTest {
    private LaunchFixture fixture;
    private KineticJavaInterface engine;

    @Before
    public void setUp() throws Exception {
        fixture = LaunchFixture.launch();
        engine = fixture.host.engine.java;
        // Binds the store service; after the idle the client is connected, which the first test
        // checks.
        engine.google_play_func_start_up();
        fixture.idle();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    private List<String> calls(String name) {
        // Matching on name + "(" keeps a callback from matching another whose name merely starts
        // with it.
        return fixture.engineCalls().stream().filter(msg -> msg.startsWith(name + "(")).collect(Collectors.toList());
    }

    /** Makes the engine's call, runs the looper until the engine hears name again, gives that call. */
    private String answer(String name, Runnable call) {
        // Counted before the call, so an earlier reply with the same name is not taken for this
        // one.
        int seen = calls(name).size();
        call.run();
        fixture.idleUntil(() -> calls(name).size() > seen);
        List<String> calls = calls(name);
        // The newest matching call is the reply to this request.
        return calls.get(calls.size() - 1);
    }

    @Test
    public void storeAnswersTheEngine() {
        assertEquals(BillingClientImpl.CONNECTED, ((BillingClientImpl) BillingManager.client).a);

        Store.stock("j15.gem", "Gem", "120", "A gem");
        Store.stock("j15.coin", "Coin", "240", "A coin");
        // Three ids are asked for, one of them not stocked; the reply code is 0 and only the two
        // stocked items are listed, gem at index 0 and coin at index 1.
        assertEquals("JniGooglePlayFuncOnGetItemInfo(0)", answer("JniGooglePlayFuncOnGetItemInfo",
                () -> engine.google_play_func_get_item_info("j15.gem,j15.unsold,j15.coin")));
        assertEquals(2, engine.google_play_func_get_item_num());
        assertEquals("j15.coin", engine.google_play_func_get_item_id_for_index(1));
        assertEquals("Gem", engine.google_play_get_item_title_for_index(0));
        assertEquals("240", engine.google_play_get_item_price_for_id("j15.coin"));
        assertEquals("A gem", engine.google_play_get_item_description_for_id("j15.gem"));

        // The store takes no payment (1 unpaid); an item it does not sell starts no flow (4).
        assertEquals("JniGooglePlayFuncOnPurchaseItem(1, j15.gem)", answer("JniGooglePlayFuncOnPurchaseItem",
                () -> engine.google_play_func_purchase_item("j15.gem", 1)));
        assertEquals("JniGooglePlayFuncOnPurchaseItem(4, j15.unsold)", answer("JniGooglePlayFuncOnPurchaseItem",
                () -> engine.google_play_func_purchase_item("j15.unsold", 1)));

        // 8: not owned.
        assertEquals("JniGooglePlayFuncOnUseItem(8, j15.gem)", answer("JniGooglePlayFuncOnUseItem",
                () -> engine.google_play_func_use_item("j15.gem")));
        // Acknowledging an item that is not owned also answers 8.
        assertEquals("JniGooglePlayFuncOnAcknowledgeItem(8, j15.gem)", answer("JniGooglePlayFuncOnAcknowledgeItem",
                () -> engine.google_play_func_acknowledge_item("j15.gem")));
        // Before ownership the remote check ends in 0 and the local check gives 56; after
        // Store.own it ends in 1, the token matches and the local check gives 79.
        assertEquals("JniGooglePlayFuncOnCheckItemInHand(0, j15.gem, 0)", answer("JniGooglePlayFuncOnCheckItemInHand",
                () -> engine.google_play_func_check_item_in_hand("j15.gem")));
        assertEquals(56, engine.google_play_func_check_item_in_hand_local("j15.gem"));

        String token = Store.own("j15.gem").getPurchaseToken();
        assertEquals("JniGooglePlayFuncOnCheckItemInHand(0, j15.gem, 1)", answer("JniGooglePlayFuncOnCheckItemInHand",
                () -> engine.google_play_func_check_item_in_hand("j15.gem")));
        assertEquals(token, engine.google_play_func_get_purchase_token("j15.gem"));
        assertEquals(79, engine.google_play_func_check_item_in_hand_local("j15.gem"));

        // Acknowledging and then using the owned item both answer 0, and the use brings the local
        // check back to 56, as before it was owned.
        assertEquals("JniGooglePlayFuncOnAcknowledgeItem(0, j15.gem)", answer("JniGooglePlayFuncOnAcknowledgeItem",
                () -> engine.google_play_func_acknowledge_item("j15.gem")));
        assertEquals("JniGooglePlayFuncOnUseItem(0, j15.gem)", answer("JniGooglePlayFuncOnUseItem",
                () -> engine.google_play_func_use_item("j15.gem")));
        assertEquals(56, engine.google_play_func_check_item_in_hand_local("j15.gem"));
    }

    @Test
    public void destroyEndsTheConnection() {
        // Read before destroy, since destroy sets g to null; the old objects are then checked for
        // unbinding and shutdown.
        BillingClientImpl client = (BillingClientImpl) BillingManager.client;
        Object connection = client.g;
        ExecutorService executor = client.r;
        fixture.controller.destroy();

        assertNull(BillingManager.client);
        assertEquals(BillingClientImpl.CLOSED, client.a);
        assertNull(client.g);
        assertTrue(executor.isShutdown());
        // The shadow lists connections passed to unbindService, so this shows that destroy unbound
        // the very connection the client held.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connection));
    }
}
