/*
 * Runs a two-step purchase after the user confirms: it asks IaiClient for a nonce, encrypts that
 * nonce with the request's key, and posts it with the package name and item id as a form body to
 * DeviceIdentity.purchaseUrlAlt through HttpTask. The JSON reply is then sorted into success, a
 * 402 prompt handled by OpenUrlCallback, or an error code passed on. Each outcome is reported
 * through the request's listener cast to app.market.DialogHolder, so that listener must be one or
 * the report throws ClassCastException.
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

import org.json.JSONException;
import org.json.JSONObject;

import app.market.AppConstants;
import util.CodecUtil;
import util.DialogUtil;
import util.HttpTask;

/**
 * Button handler for the purchase confirmation dialog; its request supplies every input and the
 * listener that receives the result.
 */
public class PurchaseStarter implements DialogUtil.ButtonListener {
    public final PurchaseRequest request;

    public PurchaseStarter(final PurchaseRequest request) {
        this.request = request;
    }

    /**
     * Nothing is sent to the purchase endpoint until onNonce delivers a nonce; cancel or error
     * from the nonce step ends the flow with the matching callback.
     */
    @Override
    public void onConfirm() {
        IaiClient.requestNonce(this.request.activity, "购买处理中……。",
                this.request.testMode, this.request.authorization,
                new IaiClient.TokenListener() {
                    @Override
                    public void onCancel() {
                        ((app.market.DialogHolder) PurchaseStarter.this.request.listener).callback.onCancel();
                    }

                    @Override
                    public void onError(final String message) {
                        ((app.market.DialogHolder) PurchaseStarter.this.request.listener).callback.onError(0,message);
                    }

                    // The body and connection are prepared inside this method; the reply arrives
                    // later through the HttpCallback handed to HttpTask.
                    @Override
                    public void onNonce(final String nonce) {
                        HttpURLConnection connection = null;
                        // Key decoding, encryption, URL and connection setup failures are caught
                        // below, each reported as code 0 with a fixed message through onFailure on
                        // the listener rather than through callback.onError.
                        try {
                            // The nonce bytes are encrypted with the key decoded from request.key,
                            // Base64-encoded and then URL-encoded, since Base64 output can contain
                            // '+', '/' and '=' that would otherwise break the form body.
                            String nonceData = "encrypt_nonce="
                                    + CodecUtil.urlEncode(CodecUtil.encodeBase64(
                                    CodecUtil.encrypt(CodecUtil.decodeKey(PurchaseStarter
                                    .this.request.key), nonce.getBytes())));
                            // Remaining fields follow as &name=value pairs with URL-encoded
                            // values; for item id gem01 the body reads
                            // encrypt_nonce=…&package_name=…&in_app_item_id=gem01&type=inapp&developer_payload=….
                            nonceData +=  "&package_name="
                                    + CodecUtil.urlEncode(PurchaseStarter.this.request.activity
                                    .getPackageName());
                            nonceData += "&in_app_item_id="
                                    + CodecUtil.urlEncode(PurchaseStarter
                                    .this.request.itemId);
                            nonceData += "&"
                                    + "type" + "="
                                    + CodecUtil.urlEncode("inapp");
                            nonceData += "&"
                                    + "developer_payload" + "="
                                    + CodecUtil.urlEncode("xxxxx");
                            URL url = new URL(DeviceIdentity.purchaseUrlAlt);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestProperty("User-Agent",
                                    AppConstants.userAgent);
                            connection.setRequestProperty("Accept-Language",
                                    "jp");
                            // The same authorization string given to requestNonce is sent again
                            // here.
                            connection.setRequestProperty("Iai-Authorization",
                                    PurchaseStarter.this.request.authorization);
                            connection.setRequestMethod("POST");
                            // doOutput must be true before a request body can be written to the
                            // connection.
                            connection.setDoOutput(true);
                            HttpTask task = new HttpTask();
                            // The configured connection goes to HttpTask with the default-charset
                            // bytes of nonceData, the progress text and the test-mode flag;
                            // results come back through the three methods below.
                            task.execute(PurchaseStarter.this.request.activity,
                                    connection, nonceData.getBytes(),
                                    "购买处理中……。",
                                    PurchaseStarter.this.request.testMode,
                                    new HttpTask.HttpCallback() {
                                        @Override
                                        public void onSuccess(
                                                final String response) {
                                            String responseBody;
                                            String purchaseError;

                                            // The request's title, activity and listener are read
                                            // once here for every branch.
                                            PurchaseRequest request = PurchaseStarter.this.request;

                                            Activity activity = request.activity;
                                            String title = request.title;
                                            IaiClient.PurchaseListener listener = request.listener;

                                            try {
                                                JSONObject json;
                                                json = new JSONObject(response);
                                                // Any reply holding an error key takes the failure
                                                // path whatever else it contains; error_description
                                                // must be present for every code, because it is read
                                                // before the code is checked.
                                                if (json.has("error")) {
                                                    int errorCode = json.getInt("error");
                                                    errorCode = json.getInt("error");
                                                    String error_description = json.getString("error_description");
                                                    // 402 does not report yet: it shows a confirm
                                                    // dialog, and OpenUrlCallback reports cancellation
                                                    // once either button is pressed, confirm also
                                                    // opening the charge page.
                                                    if(errorCode==402) {
                                                        // offer a dialog that can open the charge page
                                                        DialogFragment dialog = DialogUtil.createConfirmDialog(title,"应急食品不够了！要来个648吗？","恢复画面","取消");
                                                        FragmentManager manager = activity.getFragmentManager();
                                                        // Assigning the shared static
                                                        // CodecUtil.dialogListener before show replaces
                                                        // whatever handler was stored there earlier.
                                                        CodecUtil.dialogListener = new OpenUrlCallback(listener, activity);
                                                        dialog.show(manager, "purchase_item()");
                                                    }
                                                    else {
                                                        // 403 keeps the server's code but swaps its
                                                        // description for a fixed local message; any other
                                                        // code, such as 500, is passed on with the server's
                                                        // own error_description.
                                                        if(errorCode==403) {
                                                            errorCode = json.getInt("error");
                                                            error_description = "已经拥有此物品。";
                                                        }
                                                        else {
                                                            errorCode = json.getInt("error");
                                                            error_description = json.getString("error_description");
                                                        }
                                                        ((app.market.DialogHolder) listener).callback.onError(errorCode, error_description);
                                                    }
                                                } else {
                                                    // getString throws JSONException if either field is
                                                    // missing, which sends the reply to the
                                                    // parse-failure report instead of onSuccess.
                                                    String inapp_purchase_data = json.getString("inapp_purchase_data");
                                                    String inapp_data_signature = json.getString("inapp_data_signature");

                                                    ((app.market.DialogHolder) listener).callback.onSuccess();
                                                }
                                                return;


                                            } catch (JSONException e) {
                                                // Unparseable or incomplete JSON is reported as code
                                                // 0 with a fixed prefix followed by the raw response
                                                // text.
                                                responseBody = "连接解析失败。";
                                                purchaseError = text.StringUtils.concat(responseBody, response);
                                                ((app.market.DialogHolder) listener).callback.onError(0,purchaseError);
                                                return;
                                            }
                                        }

                                        // Transport errors from HttpTask are passed through as
                                        // code 0 with its message.
                                        @Override
                                        public void onError(String message) {
                                            ((app.market.DialogHolder) PurchaseStarter.this.request.listener).callback.onError(0,message);
                                        }

                                        @Override
                                        public void onCancel() {
                                            ((app.market.DialogHolder) PurchaseStarter.this.request.listener).callback.onCancel();
                                        }
                                    });

                        } catch (InvalidKeyException e) {
                            ((app.market.DialogHolder) PurchaseStarter.this.request.listener).onFailure(0,"密钥错误。");
                            return;
                        } catch (InvalidKeySpecException e) {
                            ((app.market.DialogHolder) PurchaseStarter.this.request.listener).onFailure(0,"密钥书写错误。");
                            return;
                        } catch (NoSuchPaddingException e) {
                            ((app.market.DialogHolder) PurchaseStarter.this.request.listener).onFailure(0,"未搜索到恢复记录。");
                            return;
                        } catch (BadPaddingException e) {
                            ((app.market.DialogHolder) PurchaseStarter.this.request.listener).onFailure(0,"无效修复。");
                            return;
                        } catch (IllegalBlockSizeException e) {
                            ((app.market.DialogHolder) PurchaseStarter.this.request.listener).onFailure(0,"此文件坏区了。");
                            return;
                        } catch (NoSuchAlgorithmException e) {
                            ((app.market.DialogHolder) PurchaseStarter.this.request.listener).onFailure(0,"无法找到此算法。");
                            return;
                        } catch (UnsupportedEncodingException e) {
                            ((app.market.DialogHolder) PurchaseStarter.this.request.listener).onFailure(0,"此编码形式暂不支持");
                            return;
                        } catch (MalformedURLException e) {
                            ((app.market.DialogHolder) PurchaseStarter.this.request.listener).onFailure(0,"URL が不正です。");
                            return;
                        } catch (ProtocolException e) {
                            ((app.market.DialogHolder) PurchaseStarter.this.request.listener).onFailure(0,"非对应的协议。");
                            return;
                        } catch (IOException e) {
                            // IOException comes after its subclasses MalformedURLException,
                            // ProtocolException and UnsupportedEncodingException, as Java requires
                            // narrower catches first; only this case appends the exception text.
                            String message = "IO エラーです。" + e.toString();
                            ((app.market.DialogHolder) PurchaseStarter.this.request.listener).onFailure(0,message);
                            return;
                        } finally {
                            // Runs on every exit from the try, including each error return above.
                            if (connection != null)
                                connection.disconnect();
                        }
                    }
                });
    }

    /**
     * Declining the first dialog reports cancellation without requesting a nonce or contacting the
     * server.
     */
    @Override
    public void onCancel() {
        ((app.market.DialogHolder) PurchaseStarter.this.request.listener).callback.onCancel();
    }
}
