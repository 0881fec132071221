/*
 * Handles the two buttons of the prompt PurchaseStarter shows on a 402 reply: either button
 * reports cancellation to the callback of the listener, cast to app.market.DialogHolder, and
 * confirm also opens DeviceIdentity.chargeBaseUrl in a viewing activity.
 */
package app.purchase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

public class OpenUrlCallback implements util.DialogUtil.ButtonListener {
    public final IaiClient.PurchaseListener listener;
    public final Activity activity;

    @Override
    public void onConfirm() {
        ((app.market.DialogHolder) this.listener).callback.onCancel();
        // The new Handler posts to the calling thread's looper, so the page opens only after the
        // cancellation report and this button callback have returned.
        Handler handler = new Handler();
        handler.post(new Runnable()
        {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(DeviceIdentity.chargeBaseUrl));
                OpenUrlCallback.this.activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onCancel() {
        ((app.market.DialogHolder) this.listener).callback.onCancel();
    }

    public OpenUrlCallback(final IaiClient.PurchaseListener listener,final Activity activity){
        this.listener=listener;
        this.activity=activity;
    }


}
