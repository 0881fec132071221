/*
 * Exercises the engine-facing Java interface under Robolectric: hashing, MD5 sessions addressed by
 * integer ids, URL, Base64 and gzip codecs, bitmap and file helpers, device and network facts,
 * battery state and cookie deletion. Each test launches a fresh game before it runs and closes it
 * afterwards. Results are checked as the integer flags and strings the engine receives, usually 1
 * for success and 0 for failure.
 */
package app.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.talrovo.kineticlib.KineticJavaInterface;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.purchase.DeviceIdentity;

/** Data services, device facts and cookies, called as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class DataServicesTest {
    private LaunchFixture f;
    private KineticJavaInterface j;

    @Before
    public void launch() throws Exception {
        f = LaunchFixture.launch();
        j = f.host.engine.java;
    }

    @After
    public void close() throws Exception {
        f.close();
    }

    /**
     * Expected digests are lower-case hex with two digits per byte, the same whether the input
     * comes as a String or as its bytes.
     */
    @Test
    public void hashesAreLowerCaseHex() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", j.sha_1_encode("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", j.sha_1_encode("abc".getBytes()));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", j.sha_256_encode("abc"));
        byte[] fox = "The quick brown fox jumps over the lazy dog".getBytes();
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9", j.hmac_sha_1_encode(fox, "key"));
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8", j.hmac_sha_256_encode(fox, "key"));
    }

    @Test
    public void md5OfTwoPartsIsMd5OfWhole() {
        // An MD5 session is an integer id: appending "ab" then "c" must give the same digest as
        // hashing "abc" in one go.
        int id = j.md5_init();
        j.md5_append(id, "ab".getBytes());
        j.md5_append(id, "c".getBytes());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", j.md5_to_hex_string(id));
    }

    @Test
    public void freedMd5IdIsHandedOutAgainFresh() {
        int first = j.md5_init();
        int second = j.md5_init();
        assertNotEquals(first, second);
        j.md5_append(first, "abc".getBytes());
        // After md5_free the id reads back as an empty string, and the next md5_init hands out
        // that same id with a fresh state, so its digest is that of empty input rather than of
        // "abc".
        j.md5_free(first);
        assertEquals("", j.md5_to_hex_string(first));
        assertEquals(first, j.md5_init());
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", j.md5_to_hex_string(first));
    }

    @Test
    public void textAndBinaryCodecsRoundTrip() {
        // Spaces encode as plus and non-ASCII text as percent-escaped UTF-8 bytes; decoding
        // reverses both.
        assertEquals("a+b%26%E3%81%82", j.url_encode("a b&\u3042"));
        assertEquals("a b&\u3042", j.url_decode("a+b%26%E3%81%82"));
        assertEquals("YWJj", j.base_64_encode("abc".getBytes()));
        assertArrayEquals("abc".getBytes(), j.base_64_decode("YWJj"));
        byte[] data = "hello hello hello".getBytes();
        byte[] packed = j.gzip_compress(data);
        // A gzip stream starts with the byte 0x1f, so this checks that real compression took
        // place.
        assertEquals(0x1f, packed[0] & 0xff);
        assertArrayEquals(data, j.gzip_expand(packed));
        // Input that is not gzip data is expected to expand to an empty array rather than throw.
        assertEquals(0, j.gzip_expand(data).length);
    }

    // aes_encrypt sends no IV and lets the cipher pick one; aes_decrypt reads the first 16 bytes
    // as the IV. In CBC the round trip therefore gives back all but the first block.
    @Test
    public void aesCbcRoundTripLosesFirstBlock() {
        String key = "0123456789abcdef";
        byte[] plain = "IGNORED 16 BYTESsecret message".getBytes();
        byte[] sealed = j.aes_encrypt(key, plain, "AES/CBC/PKCS5Padding");
        assertEquals(32, sealed.length);
        assertEquals("secret message", new String(j.aes_decrypt(key, sealed, "AES/CBC/PKCS5Padding")));
    }

    @Test
    public void bitmapsAndFiles() throws Exception {
        File dir = new File(j.GetActivityExternalFilesDir(), "d");
        // CreateDirectory returns 1 when it creates the folder and 0 when it already exists.
        assertEquals(1, j.CreateDirectory(dir.getPath()));
        assertEquals(0, j.CreateDirectory(dir.getPath()));
        Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff336699);
        byte[] pixels = j.bitmap_to_byte_array(image);
        // A 2 by 2 ARGB_8888 bitmap holds 4 pixels of 4 bytes each, hence 16 bytes.
        assertEquals(16, pixels.length);
        String png = dir + "/a.png";
        assertEquals(1, j.save_png(png, pixels, 2, 2));
        assertEquals(1, j.save_jpg(dir + "/a.jpg", pixels, 2, 2, 90));
        assertEquals(2, j.load_bitmap(png).getWidth());
        assertEquals(2, j.byte_to_bitmap(Files.readAllBytes(new File(png).toPath())).getHeight());
        String copy = dir + "/b.png";
        assertEquals(1, j.CopyFile(png, copy));
        assertArrayEquals(Files.readAllBytes(new File(png).toPath()), Files.readAllBytes(new File(copy).toPath()));
        // After a successful rename the old path no longer exists and the new one does.
        assertEquals(1, j.RenameFile(copy, dir + "/c.png"));
        assertEquals(0, j.CheckFileExist(copy));
        assertEquals(1, j.CheckFileExist(dir + "/c.png"));
        assertFalse(j.GetEnvironmentExternalStorageDirectory().isEmpty());
        // get_unix_time is compared in milliseconds, allowing five seconds of drift.
        assertTrue(Math.abs(System.currentTimeMillis() - j.get_unix_time()) < 5000);
    }

    @Test
    public void failedCopyIsReported() {
        // A copy from a missing source returns 0 and logs an error under the GameActivity tag that
        // names CopyFile.
        assertEquals(0, j.CopyFile("/no/such/file", "/no/such/copy"));
        assertTrue(ShadowLog.getLogsForTag("GameActivity").stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.contains("CopyFile")));
    }

    @Test
    public void deviceFacts() throws Exception {
        assertEquals("1.0.0", j.get_app_version());
        assertEquals(1, j.get_app_version_code());
        assertEquals(Build.MODEL, j.get_spec_model());
        assertEquals(35, j.get_spec_sdk_version());
        // The advertising id is expected to be the device hash, not an ad-service id.
        assertEquals(DeviceIdentity.computeDeviceHash(f.host.appContext), j.get_advertising_id(0));
        shadowOf((TelephonyManager) f.host.appContext.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("SIM");
        assertEquals("SIM", j.get_spec_sim_name());
        ConnectivityManager cm = (ConnectivityManager) f.host.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With a connected Wi-Fi network the connection type is reported and the internet state is
        // 1; with no active network the type is -1 and the state 0.
        assertEquals(ConnectivityManager.TYPE_WIFI, j.get_spec_connected_state());
        assertEquals(1, j.get_internet_connect_state());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, j.get_spec_connected_state());
        assertEquals(0, j.get_internet_connect_state());
    }

    @Test
    public void batteryBroadcastIsReadBackUntilPause() {
        battery(42);
        assertEquals(42, j.get_battery_level());
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, j.get_battery_state());
        // After pause the broadcast with level 7 is no longer read, so the level stays at 42.
        f.controller.pause();
        battery(7);
        assertEquals(42, j.get_battery_level());
    }

    /**
     * Sends a battery-changed broadcast with the given level and a charging status, then idles so
     * it is delivered before the assertions.
     */
    private void battery(int level) {
        f.activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        f.idle();
    }

    @Test
    public void deleteCookieExpiresOneOrAll() {
        // Cookies a and b are set both in the WebView cookie manager and in the host's cookie
        // store, so each delete must clear both stores.
        String url = "http://127.0.0.1/";
        CookieManager web = CookieManager.getInstance();
        for (String name : new String[] {"a", "b"}) {
            web.setCookie(url, name + "=1");
            BasicClientCookie c = new BasicClientCookie(name, "1");
            c.setDomain("127.0.0.1");
            c.setPath("/");
            f.host.cookieStore.addCookie(c);
        }
        String other = "http://localhost/";
        web.setCookie(other, "c=1");
        // Deleting by name removes only that cookie; deleting with just the URL removes the rest
        // for that site.
        j.delete_cookie(url, "a");
        assertFalse(web.getCookie(url).contains("a=1"));
        assertTrue(web.getCookie(url).contains("b=1"));
        assertEquals(Arrays.asList("b"), names());
        j.delete_cookie(url);
        assertFalse(web.getCookie(url).contains("b=1"));
        assertTrue(names().isEmpty());
        // Cookies of another site stay.
        assertEquals("c=1", web.getCookie(other));
    }

    /**
     * Names of the cookies left in the host's cookie store, in store order.
     */
    private java.util.List<String> names() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Cookie c : f.host.cookieStore.getCookies()) {
            names.add(c.getName());
        }
        return names;
    }
}
