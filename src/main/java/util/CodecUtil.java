package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.purchase.DeviceIdentity;

/**
 * The app's shared helpers: managed dialogs, data codecs and the shop's crypto.
 */
public class CodecUtil {

    // ---------------------------------------------------------------- dialogs

    /**
     * Managed dialog ids: dialogBase + 3 the cancel-in-progress dialog, dialogBase + 20..24 the
     * launch download's. Clear of AppConstants.dialogIdBase + 2000..2002.
     */
    public static int dialogBase = 1000;
    /** Errors are managed dialogs of the same range (errorBase + 21: the download cannot start). */
    public static int errorBase = dialogBase;
    /** The cancel-in-progress dialog while it is on screen. */
    public static Dialog activeDialog;
    /** A cancel is still winding down: onResume shows the cancel-in-progress dialog again. */
    public static boolean cancelPending;
    /** The download progress dialog while it is on screen. */
    public static ProgressDialog progressDialog;

    /** Told when the player closes an alert or error dialog. */
    public interface FinishListener {
        void onFinish();
    }

    /** The dialogs kept here; null for every other id. */
    public static Dialog createDialog(Activity activity, int id, Bundle args) {
        if (id == dialogBase + 3) {
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
            dialog.setMessage("");
            return dialog;
        }
        return null;
    }

    public static void prepareDialog(int id, Dialog dialog, Bundle args) {
        if (id == dialogBase + 3) {
            activeDialog = dialog;
            ((ProgressDialog) dialog).setMessage(args.getString("message"));
        }
    }

    public static void showDialog(Activity activity, int id, Bundle args) {
        activity.showDialog(id, args);
    }

    /** Shows a managed error dialog in place of the progress dialog. */
    public static void showError(Activity activity, int id, Bundle args) {
        closeProgressDialog(activity);
        activity.showDialog(id, args);
    }

    /** An alert with one OK button that tells the listener. */
    public static AlertDialog showAlert(Activity activity, String title, String message, FinishListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (d, which) -> listener.onFinish())
                .create();
        dialog.show();
        return dialog;
    }

    /** An alert marked as an error. */
    public static void showErrorDialog(Activity activity, String title, String message, FinishListener listener) {
        showAlert(activity, title, message, listener).setIcon(android.R.drawable.ic_dialog_alert);
    }

    /** A download progress dialog (percent), with a cancel button when a listener is given. */
    public static void showProgressDialog(Activity activity, String title, DialogInterface.OnClickListener cancelListener) {
        closeProgressDialog(activity);
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setTitle(title);
        if (cancelListener != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", cancelListener);
        }
        dialog.show();
        progressDialog = dialog;
    }

    /** Closes the progress dialog if one is up; needs no activity. */
    public static void closeProgressDialog(Activity activity) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** The game starts on this activity: nothing of the launch's dialogs stays. */
    public static void initActivity(Activity activity) {
        closeProgressDialog(activity);
        activeDialog = null;
        cancelPending = false;
    }

    // ---------------------------------------------------------------- data codecs

    public static String urlEncode(String string) throws UnsupportedEncodingException {
        return URLEncoder.encode(string, "utf-8");
    }

    public static String sha1(byte[] bytes) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(bytes);
        return toHexString(md);
    }

    public static String sha256(byte[] bytes) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(bytes);
        return toHexString(md);
    }

    public static String hmacSha1(byte[] bytes, String keyString) throws NoSuchAlgorithmException, InvalidKeyException {
        return hmac("HmacSHA1", bytes, keyString);
    }

    public static String hmacSha256(byte[] bytes, String keyString) throws NoSuchAlgorithmException, InvalidKeyException {
        return hmac("HmacSHA256", bytes, keyString);
    }

    private static String hmac(String algorithm, byte[] bytes, String keyString) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(keyString.getBytes(), algorithm));
        return toHex(mac.doFinal(bytes));
    }

    /** Finishes the digest (which resets it) and gives it as lower-case hex. */
    public static String toHexString(MessageDigest dig) {
        return toHex(dig.digest());
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    public static String encodeBase64(byte[] binary) {
        return Base64.encodeToString(binary, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static byte[] gzipCompress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();
        return out.toByteArray();
    }

    public static byte[] gzipExpand(byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = gzip.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        gzip.close();
        return out.toByteArray();
    }

    /** No ad service: the id is the device hash, computed on the device. */
    public static String getAdvertisingId(Context context) throws NoSuchAlgorithmException {
        return DeviceIdentity.computeDeviceHash(context);
    }

    // ---------------------------------------------------------------- engine text

    /** Edit box text for the engine: full-width ASCII forms and the ideographic space become ASCII. */
    public static String convertInput(String text) {
        StringBuilder converted = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\uFF01' && c <= '\uFF5E') {
                c = (char) (c - 0xFEE0);
            } else if (c == '\u3000') {
                c = ' ';
            }
            converted.append(c);
        }
        return converted.toString();
    }

    /** Chat text for the engine: characters outside the Basic Multilingual Plane (emoji) are dropped. */
    public static String filterText(String text) {
        StringBuilder filtered = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isSurrogate(c)) {
                filtered.append(c);
            }
        }
        return filtered.toString();
    }

    // ---------------------------------------------------------------- shop

    /** Told by the buttons of the DialogUtil dialogs; set before each show(). */
    public static DialogUtil.ButtonListener dialogListener;

    /** Hashes the text of a saved purchase record (hex SHA-256). */
    public static String hashString(String text) throws NoSuchAlgorithmException {
        return sha256(text.getBytes());
    }

    /**
     * The shop's RSA public key from its Base64 (X.509) text. The app holds none (null): that is
     * the key error.
     */
    public static java.security.PublicKey decodeKey(String keyBase64) throws InvalidKeyException, NoSuchAlgorithmException, java.security.spec.InvalidKeySpecException {
        if (keyBase64 == null) {
            throw new InvalidKeyException("no shop key");
        }
        return java.security.KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(decodeBase64(keyBase64)));
    }

    public static byte[] encrypt(java.security.Key key, byte[] data) throws NoSuchAlgorithmException, javax.crypto.NoSuchPaddingException, InvalidKeyException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
