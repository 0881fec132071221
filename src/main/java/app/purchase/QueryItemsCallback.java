/*
 * Handles the nonce step of an in-app purchase: once a nonce arrives, it encrypts it with the
 * stored key and sends it, with the package name and one item id, as a GET query to the in-app
 * items endpoint through HttpTask. A reply is parsed for either an error or an item list, and the
 * item name and price fill a confirm dialog whose answer goes to a PurchaseStarter placed in
 * CodecUtil.dialogListener. Token errors, cancels, crypto faults and network faults are passed to
 * the ConnectionListener, with code 0 for locally detected failures.
 */
package app.purchase;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.market.AppConstants;
import text.StringUtils;
import util.CodecUtil;
import util.DialogUtil;
import util.HttpTask;

/**
 * Queries the in-app item with the received nonce and asks the user to confirm the purchase.
 */
public class QueryItemsCallback implements IaiClient.TokenListener {
    public final String encryptionKey;
    public final Activity activity;
    public final String itemId;
    public final String authorization;
    public final boolean showProgress;
    public final IaiClient.ConnectionListener listener;

    public QueryItemsCallback(String encryptionKey, Activity activity, String itemId, String authorization, boolean showProgress, IaiClient.ConnectionListener listener) {
        this.encryptionKey = encryptionKey;
        this.activity = activity;
        this.itemId = itemId;
        this.authorization = authorization;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    @Override
    public void onError(String message) {
        // Code 0 marks a local failure; nonzero codes come only from a server reply's error field.
        listener.reportError(0, message);
    }

    @Override
    public void onCancel() {
        listener.onCancel();
    }

    @Override
    public void onNonce(String nonce) {
        HttpURLConnection connection = null;
        try {
            // The nonce bytes are encrypted with the decoded key, Base64-encoded and then
            // URL-encoded, so the ciphertext survives as a single query value.
            String s = "encrypt_nonce=" + CodecUtil.urlEncode(CodecUtil.encodeBase64(CodecUtil.encrypt(CodecUtil.decodeKey(encryptionKey), nonce.getBytes())));
            s += "&type=" + CodecUtil.urlEncode("inapp");
            s += "&package_name=" + CodecUtil.urlEncode(activity.getPackageName());
            s += "&" + CodecUtil.urlEncode("in_app_item_ids[]") + "=" + CodecUtil.urlEncode(itemId);

            // All parameters travel in the query string, since the request is a GET with no body.
            connection = (HttpURLConnection) new URL(DeviceIdentity.inAppItemsUrl + "?" + s).openConnection();

            connection.setRequestProperty("User-Agent", AppConstants.userAgent);
            connection.setRequestProperty("Accept-Language", "jp");
            connection.setRequestProperty("Iai-Authorization", authorization);

            connection.setRequestMethod("GET");

            new HttpTask().execute(activity, connection, null, "正在尝试用钱砸晕开发商…。", showProgress, new HttpTask.HttpCallback() {
                @Override
                public void onSuccess(String s) {
                    IaiClient.ConnectionListener listener = QueryItemsCallback.this.listener;
                    try {
                        JSONObject json = new JSONObject(s);

                        // Both error and error_description must be present; a missing description
                        // throws JSONException and is reported as a parse failure with code 0.
                        if (json.has("error")) {
                            int error = json.getInt("error");
                            String errorMessage = json.getString("error_description");
                            listener.reportError(error, errorMessage);
                        } else {
                            JSONArray inAppItems = json.getJSONArray("in_app_items");
                            String itemName = null;
                            int price = 0;

                            // Each pass overwrites itemName and price, so only the last item
                            // reaches the dialog; with an empty array itemName stays null and
                            // price 0, giving "null（￥0）…".
                            for (int i = 0; i < inAppItems.length(); i++) {
                                JSONObject item = inAppItems.getJSONObject(i);
                                // The value is discarded, but getString throws JSONException when
                                // the key is missing, so the call still requires the field to
                                // exist.
                                item.getString("in_app_item_id"); //inAppItemId
                                itemName = item.getString("in_app_item_name");
                                item.getString("description"); //desc
                                price = item.getInt("price");
                            }

                            // The listener must be a PurchaseRequest; any other type
                            // throws ClassCastException, which the JSONException handler does not
                            // catch.
                            PurchaseRequest purchase = (PurchaseRequest) listener;
                            DialogFragment fragment = DialogUtil.createConfirmDialog(purchase.title,
                                    itemName + "（￥" + price + "）确认购买吗?", "Yes", "取消");
                            FragmentManager fragmentManager = purchase.activity.getFragmentManager();
                            // The starter is stored in a shared static field before the dialog is
                            // shown, replacing any starter set by an earlier query.
                            CodecUtil.dialogListener = new PurchaseStarter(purchase);
                            fragment.show(fragmentManager, "purchase_item()");
                        }
                    } catch (JSONException e) {
                        // The raw reply is appended to the message so the unparsable body is
                        // visible in the report.
                        String message = StringUtils.concat("连接解析失败。", s);
                        listener.reportError(0, message);
                    }
                }

                @Override
                public void onError(String s) {
                    listener.reportError(0, s);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
        } catch (InvalidKeyException e) {
            listener.reportError(0, "密钥错误。");
        } catch (InvalidKeySpecException e) {
            listener.reportError(0, "密钥书写错误。");
        } catch (NoSuchPaddingException e) {
            listener.reportError(0, "未搜索到恢复记录。");
        } catch (BadPaddingException e) {
            listener.reportError(0, "无效修复。");
        } catch (IllegalBlockSizeException e) {
            listener.reportError(0, "此文件坏区了。");
        } catch (NoSuchAlgorithmException e) {
            listener.reportError(0, "无法找到此算法。");
        } catch (UnsupportedEncodingException e) {
            listener.reportError(0, "此编码形式暂不支持");
        } catch (MalformedURLException e) {
            listener.reportError(0, "URL が不正です。");
        } catch (ProtocolException e) {
            listener.reportError(0, "非对应的协议。");
        } catch (IOException e) {
            // This catch comes last because MalformedURLException, ProtocolException and
            // UnsupportedEncodingException are all IOException subclasses, and Java rejects a
            // subclass catch after its superclass.
            listener.reportError(0, "IO エラーです。" + e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
