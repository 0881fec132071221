/*
 * Talks to the shop's in-app item API over HttpURLConnection, handing each prepared request to
 * HttpTask, which reports the body, an error or a cancel through a callback. Each request carries
 * the client token in an Iai-Authorization header, and getIaiToken reads that token from shared
 * preferences. requestNonce fetches a nonce, which restoreItems then encrypts with a Base64 key
 * and sends while paging through the owned items. Parse failures and request-setup exceptions are
 * turned into listener errors with a short message instead of being thrown.
 */
package app.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.market.AppConstants;
import app.market.MarketCallbacks.RestoreCallbackImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.CodecUtil;
import util.HttpTask;

public class IaiClient {

    /**
     * Only the item id is kept from each restored entry.
     */
    public static class InAppItem {
        public String itemId;
    }

    public interface RestoreListener {
        void onError(int errorState, String message);
        void onCancel();
    }

    public interface PurchaseListener {}

    public interface ConnectionListener {
        void reportError(int code, String message);
        void onCancel();
    }

    public interface TokenListener {
        void onCancel();
        void onError(String message);
        void onNonce(String nonce);
    }

    // Collects the restored in-app items page by page, following the continuation token
    public static void restoreItems(final Activity activity, final String message, final boolean showProgress, final String keyBase64, final String clientToken, final String nonce, final String continuationToken, final ArrayList<InAppItem> items, final RestoreListener listener) {
        // Pages are fetched one request at a time. Each page's items are appended to the same
        // items list, and while the reply holds a continuation_token the method calls itself with
        // that token; the caller starts with a null token. The listener must be a
        // RestoreCallbackImpl, since every path casts it, and its val$b receives the final result.
        HttpURLConnection con = null;
        try {
            // The nonce bytes are encrypted with the key decoded from keyBase64, Base64-encoded,
            // then URL-encoded as encrypt_nonce. continuation_token is appended only when one is
            // given, so the first call sends three parameters.
            con = (HttpURLConnection) new URL(DeviceIdentity.purchaseUrl + "?" + ("encrypt_nonce=" + CodecUtil.urlEncode(CodecUtil.encodeBase64(CodecUtil.encrypt(CodecUtil.decodeKey(keyBase64), nonce.getBytes()))) + "&package_name=" + CodecUtil.urlEncode(activity.getPackageName()) + "&type=" + CodecUtil.urlEncode("inapp") + (continuationToken != null ? "&continuation_token=" + CodecUtil.urlEncode(continuationToken) : ""))).openConnection();
            con.setRequestProperty("User-Agent", AppConstants.userAgent);
            con.setRequestProperty("Accept-Language", "jp");
            con.setRequestProperty("Iai-Authorization", clientToken);
            con.setRequestMethod("GET");
            final HttpURLConnection conn = con;
            new HttpTask().execute(activity, conn, null, message, showProgress, new HttpTask.HttpCallback() {
                @Override
                public void onSuccess(String str) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // A reply with an error field ends the walk and passes its numeric code
                        // and description on, so no later pages are requested.
                        if (jsonObject.has("error")) {
                            ((RestoreCallbackImpl) listener).val$b.onError(jsonObject.getInt("error"), jsonObject.getString("error_description"));
                            return;
                        }
                        JSONArray checkIds = jsonObject.getJSONArray("in_app_items");
                        for (int i = 0; checkIds.length() > i; i++) {
                            InAppItem inAppItem = new InAppItem();
                            JSONObject item = checkIds.getJSONObject(i);
                            inAppItem.itemId = item.getString("in_app_item_id");
                            // purchase_data and signature are read but not kept. If either is
                            // absent, getString throws and the whole page is reported as a parse
                            // failure.
                            item.getString("purchase_data");
                            item.getString("signature");
                            items.add(inAppItem);
                        }
                        // No continuation token means this is the last page, so the collected list
                        // is searched for the item id held in val$a. For example, with items A and
                        // B collected and val$a equal to B, onSuccess gets true.
                        if (!jsonObject.has("continuation_token")) {
                            RestoreCallbackImpl callback = (RestoreCallbackImpl) listener;
                            // Reports whether the wanted item is among the restored ones
                            boolean found = false;
                            for (InAppItem restored : items) {
                                if (restored.itemId.equals(callback.val$a)) {
                                    found = true;
                                    break;
                                }
                            }
                            callback.val$b.onSuccess(found);
                            return;
                        }
                        // Each later page reuses the same key, token and nonce, and keeps adding
                        // to the shared items list.
                        IaiClient.restoreItems(activity, message, showProgress, keyBase64, clientToken, nonce, jsonObject.getString("continuation_token"), items, listener);
                    } catch (JSONException e) {
                        ((RestoreCallbackImpl) listener).val$b.onError(0, "连接解析失败。" + str);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    ((RestoreCallbackImpl) listener).val$b.onError(0, errorMessage);
                }

                @Override
                public void onCancel() {
                    ((RestoreCallbackImpl) listener).val$b.onCancel();
                }
            });
        } catch (UnsupportedEncodingException e2) {
            ((RestoreCallbackImpl) listener).onError(0, "此编码形式暂不支持");
        } catch (MalformedURLException e3) {
            ((RestoreCallbackImpl) listener).onError(0, "URL が不正です。");
        } catch (ProtocolException e4) {
            ((RestoreCallbackImpl) listener).onError(0, "非对应的协议。");
        } catch (IOException e5) {
            ((RestoreCallbackImpl) listener).onError(0, "IO エラーです。" + e5.toString());
        } catch (InvalidKeyException e) {
            ((RestoreCallbackImpl) listener).onError(0, "密钥错误。");
        } catch (InvalidKeySpecException e6) {
            ((RestoreCallbackImpl) listener).onError(0, "密钥书写错误。");
        } catch (NoSuchPaddingException e7) {
            ((RestoreCallbackImpl) listener).onError(0, "未搜索到恢复记录。");
        } catch (BadPaddingException e8) {
            ((RestoreCallbackImpl) listener).onError(0, "无效修复。");
        } catch (IllegalBlockSizeException e9) {
            ((RestoreCallbackImpl) listener).onError(0, "此文件坏区了。");
        } catch (NoSuchAlgorithmException e10) {
            ((RestoreCallbackImpl) listener).onError(0, "无法找到此算法。");
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Asks for a fresh nonce with a GET that carries the client token. The nonce field of the JSON
     * reply goes to onNonce, and a reply without it goes to onError with the raw body appended.
     */
    public static void requestNonce(final Activity activity, final String message, final boolean showProgress, final String clientToken, final TokenListener listener) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(DeviceIdentity.nonceUrl).openConnection();
            con.setRequestProperty("User-Agent", AppConstants.userAgent);
            con.setRequestProperty("Accept-Language", "jp");
            con.setRequestProperty("Iai-Authorization", clientToken);
            con.setRequestMethod("GET");
            new HttpTask().execute(activity, con, null, message, showProgress, new HttpTask.HttpCallback() {
                @Override
                public void onSuccess(String str) {
                    try {
                        listener.onNonce(new JSONObject(str).getString("nonce"));
                    } catch (JSONException e) {
                        listener.onError("连接解析失败。" + str);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    listener.onError(errorMessage);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
        } catch (UnsupportedEncodingException e) {
            // Failures while setting up the request are reported through onError, and onNonce is
            // not called for them.
            listener.onError("此编码形式暂不支持");
        } catch (MalformedURLException e2) {
            listener.onError("URL が不正です。");
        } catch (ProtocolException e3) {
            listener.onError("非对应的协议。");
        } catch (IOException e4) {
            listener.onError("IO エラーです。" + e4.toString());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Returns the stored token, or an empty string when none has been saved; preference mode 0
     * keeps the file private to the app.
     */
    public static String getIaiToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("VAMarketPref", 0);
        return prefs.getString("iai_token", "");
    }
}
