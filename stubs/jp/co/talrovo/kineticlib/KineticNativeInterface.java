/*
 * Stand-in for the native game engine (the real one is a native library loaded through JNI).
 * Every Jni* method only logs its name and arguments under the tag "KineticNative", so that a run
 * can read what the engine received. Like the native side, it is handed the host and builds the
 * KineticJavaInterface that the engine calls back into.
 */
package jp.co.talrovo.kineticlib;

import android.util.Log;
import android.view.MotionEvent;

import java.util.Arrays;

import app.market.GameActivity;

public class KineticNativeInterface {
    public static final String TAG = "KineticNative";

    /** What the engine calls back into. */
    public final KineticJavaInterface java;

    public KineticNativeInterface(GameActivity host) {
        java = new KineticJavaInterface(host);
    }

    private static void log(String name, Object... args) {
        String text = Arrays.deepToString(args);
        Log.i(TAG, name + "(" + text.substring(1, text.length() - 1) + ")");
    }

    public void JniOnInit(String path) { log("JniOnInit", path); }
    public void JniOnCreate(int fresh) { log("JniOnCreate", fresh); }
    public void JniOnStart() { log("JniOnStart"); }
    public void JniOnResume() { log("JniOnResume"); }
    public void JniOnPause() { log("JniOnPause"); }
    public void JniOnStop() { log("JniOnStop"); }
    public void JniOnDestroy() { log("JniOnDestroy"); }
    public void JniOnBackPressed() { log("JniOnBackPressed"); }
    public void JniOnLowMemory() { log("JniOnLowMemory"); }
    public void JniOnNewIntentUri(String uri) { log("JniOnNewIntentUri", uri); }
    public void JniOnCreateOptionsMenu() { log("JniOnCreateOptionsMenu"); }
    public void JniLocationOnFail() { log("JniLocationOnFail"); }
    public void JniOnSurfaceCreated() { log("JniOnSurfaceCreated"); }
    public void JniOnSurfaceChanged(int width, int height) { log("JniOnSurfaceChanged", width, height); }
    public void JniOnDrawFrame() { log("JniOnDrawFrame"); }
    public void JniOnDrawFrameSoundOnly() { log("JniOnDrawFrameSoundOnly"); }
    public void JniOnTouchEvent(MotionEvent event) { log("JniOnTouchEvent", event.getActionMasked(), event.getX(), event.getY()); }

    public void JniOnOkOnEditBox(String text) { log("JniOnOkOnEditBox", text); }
    public void JniOnCancelOnEditBox(String text) { log("JniOnCancelOnEditBox", text); }
    public void JniOnOkOnEditMsg(String text) { log("JniOnOkOnEditMsg", text); }
    public void JniOnCancelOnEditMsg(String text) { log("JniOnCancelOnEditMsg", text); }
    public void JniOnEndInputName(int result, String name) { log("JniOnEndInputName", result, name); }
    public void JniWebViewOnUrlLoading(String url) { log("JniWebViewOnUrlLoading", url); }

    public void JniSocketIOOnReceiveWithAckParams(int socketId, String event, int[] types, String[] names, Object[] args, int callbackId) {
        log("JniSocketIOOnReceiveWithAckParams", socketId, event, types, names, args, callbackId);
    }

    public void JniMarketFuncOnSuccessOnCheckItemInHand(int owned) { log("JniMarketFuncOnSuccessOnCheckItemInHand", owned); }
    public void JniMarketFuncOnErrorOnCheckItemInHand(String message) { log("JniMarketFuncOnErrorOnCheckItemInHand", message); }
    public void JniMarketFuncOnCancelOnCheckItemInHand() { log("JniMarketFuncOnCancelOnCheckItemInHand"); }
    public void JniMarketFuncOnSuccessOnPurchaseItem() { log("JniMarketFuncOnSuccessOnPurchaseItem"); }
    public void JniMarketFuncOnErrorOnPurchaseItem(String message) { log("JniMarketFuncOnErrorOnPurchaseItem", message); }
    public void JniMarketFuncOnCancelOnPurchaseItem() { log("JniMarketFuncOnCancelOnPurchaseItem"); }
    public void JniOnEndPurchase(int result) { log("JniOnEndPurchase", result); }

    // ---- engine calls that hand results back: location, HTTP, Socket.IO, store and download ----
    public void JniLocationOnSuccess(double latitude, double longitude) { log("JniLocationOnSuccess", latitude, longitude); }
    public void JniOnHttpResponse(int index, int status, byte[] body) { log("JniOnHttpResponse", index, status, body); }
    public void JniOnHttpError(int index, String error) { log("JniOnHttpError", index, error); }
    public void JniSocketIOOnConnect(int socketId) { log("JniSocketIOOnConnect", socketId); }
    public void JniSocketIOOnConnectError(int socketId, String error) { log("JniSocketIOOnConnectError", socketId, error); }
    public void JniSocketIOOnConnectTimeout(int socketId) { log("JniSocketIOOnConnectTimeout", socketId); }
    public void JniSocketIOOnDisconnect(int socketId, String reason) { log("JniSocketIOOnDisconnect", socketId, reason); }
    public void JniSocketIOOnAny(int socketId, Object[] args, int callbackId) { log("JniSocketIOOnAny", socketId, args, callbackId); }
    public void JniGooglePlayFuncOnGetItemInfo(int result) { log("JniGooglePlayFuncOnGetItemInfo", result); }
    public void JniGooglePlayFuncOnPurchaseItem(int result, String productId) { log("JniGooglePlayFuncOnPurchaseItem", result, productId); }
    public void JniGooglePlayFuncOnUseItem(int result, String productId) { log("JniGooglePlayFuncOnUseItem", result, productId); }
    public void JniGooglePlayFuncOnAcknowledgeItem(int result, String productId) { log("JniGooglePlayFuncOnAcknowledgeItem", result, productId); }
    public void JniGooglePlayFuncOnCheckItemInHand(int result, String productId, int inHand) { log("JniGooglePlayFuncOnCheckItemInHand", result, productId, inHand); }
    public void JniMarketFuncOnSuccessOnDownload(String fileName, String path) { log("JniMarketFuncOnSuccessOnDownload", fileName, path); }
    public void JniMarketFuncOnErrorOnDownload(String fileName, String message) { log("JniMarketFuncOnErrorOnDownload", fileName, message); }
    public void JniMarketFuncOnCancelOnDownload(String fileName) { log("JniMarketFuncOnCancelOnDownload", fileName); }
    public void JniMarketFuncOnCheckDownloadCompleted(String fileName, int completed) { log("JniMarketFuncOnCheckDownloadCompleted", fileName, completed); }
}
