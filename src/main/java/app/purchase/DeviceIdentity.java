/*
 * Holds the shop's endpoint URLs, built by joining path suffixes onto one API base, and derives a
 * per-device identifier by hashing the Android ID together with the build serial.
 */
package app.purchase;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class DeviceIdentity {

    public static String apiBaseUrl = "https://media-shop.example/api/";
    public static String chargeBaseUrl = "https://media-shop.example//allage/all/charge/";

    /**
     * Each endpoint is computed once, when the class is loaded, from apiBaseUrl, so reassigning
     * apiBaseUrl later does not change these four values.
     */
    public static String nonceUrl = apiBaseUrl + "iai/3/nonce";
    public static String purchaseUrl = apiBaseUrl + "iai/3/purchase/in_app_item";
    public static String inAppItemsUrl = apiBaseUrl + "iai/3/in_app_items";
    public static String purchaseUrlAlt = apiBaseUrl + "iai/3/purchase/in_app_item";
    public static int bufferLimit = 1073741824;

    // Upper-case hex MD5 of the Android ID followed by the device serial
    public static String computeDeviceHash(Context context) throws NoSuchAlgorithmException {
        String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id");
        // A missing ID or serial becomes an empty string rather than the text null, so the hash
        // input is just whichever parts exist.
        if (androidId == null) {
            androidId = "";
        }
        StringBuilder hashHex = new StringBuilder();
        String serial = android.os.Build.SERIAL;
        if (serial == null) {
            serial = "";
        }
        String deviceString = androidId + serial;
        MessageDigest md = MessageDigest.getInstance("MD5");
        if (md == null) {
            return deviceString;
        }

        md.update(deviceString.getBytes(), 0, deviceString.length());
        byte[] digest = md.digest();
        for (byte b : digest) {
            // Masking gives 0..255, and values up to 15 produce a single hex digit, so a leading
            // zero is added: byte 0x0A gives 10 and then "0a", while byte -1 gives 255 and then
            // "ff". Sixteen MD5 bytes give 32 characters, which are upper-cased on return.
            int unsignedByte = b & 0xFF;
            if (unsignedByte <= 15) {
                hashHex.append("0");
            }
            hashHex.append(Integer.toHexString(unsignedByte));
        }
        return hashHex.toString().toUpperCase(Locale.getDefault());
    }
}
