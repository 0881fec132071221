/*
 * Starts item ownership checks and purchases through IaiClient, and records a completed purchase
 * in shared preferences. Both requests first fetch the IAI token and call requestNonce with a
 * callback object that carries the rest of the request. Results come back through the
 * MarketCallbacks listeners, wrapped by RestoreCallbackImpl for checks and by DialogHolder for
 * purchases.
 */
package app.market;

import android.app.Activity;
import android.content.SharedPreferences;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import util.CodecUtil;
import app.purchase.DeviceIdentity;
import app.purchase.IaiClient;
import app.purchase.PurchaseRequest;
import app.purchase.QueryItemsCallback;
import app.purchase.RestoreItemsCallback;

/**
 * アイテムの所有確認・購入・購入記録の保存を行う。
 */
public class MarketBilling extends MarketCallbacks {

	/**
	 * アイテムの所有確認を開始する。結果は listener へ渡す。
	 */
	public void checkItem(Activity activity, String itemId, boolean showProgress, final MarketCallbacks.CheckItemListener listener) {
		// RestoreCallbackImpl keeps the item id and hands restore errors and cancels to listener.
		IaiClient.RestoreListener callback = new RestoreCallbackImpl(itemId, listener);
		String token = IaiClient.getIaiToken(activity);
		ArrayList list = new ArrayList<>();
		// The message, showProgress and token are shared by the requestNonce call and its callback.
		IaiClient.requestNonce(activity, "\u6b63\u5728\u5c1d\u8bd5\u7528\u94b1\u7838\u6655\u5f00\u53d1\u5546\u2026\u3002", showProgress, token,
				new RestoreItemsCallback(activity, showProgress, null, token, list, callback));
	}

	// ----------------------------------------------------------------- //

	/**
	 * アイテムの購入を開始する。結果は listener へ渡す。
	 */
	public void purchaseItem(Activity activity, String itemId, boolean showProgress, final MarketCallbacks.PurchaseListener listener) {
		String title = AppConstants.notificationTitle;
		IaiClient.PurchaseListener callback = new DialogHolder(listener);
		String token = IaiClient.getIaiToken(activity);
		// The purchase request is built up front and handed to QueryItemsCallback, together with
		// the item id and a second token fetched for the query.
		PurchaseRequest request = new PurchaseRequest(title, activity, showProgress, token, null, itemId, callback);
		String queryToken = IaiClient.getIaiToken(activity);
		new ArrayList<>();
		IaiClient.requestNonce(activity, "\u6b63\u5728\u5c1d\u8bd5\u7528\u94b1\u7838\u6655\u5f00\u53d1\u5546\u2026\u3002", showProgress, queryToken,
				new QueryItemsCallback(null, activity, itemId, queryToken, showProgress, request));
	}

	/**
	 * 購入済みの記録をハッシュ化したキーと値で "VAMarketPref" に保存する。
	 */
	public void savePurchase(Activity activity, String itemId) {
		try {
			// Key and value are both hashes of the item id, the device hash and a fixed suffix,
			// with a different suffix for the value, so the stored entry differs per item and per
			// device.
			String key = CodecUtil.hashString((String) null + itemId + DeviceIdentity.computeDeviceHash(activity) + "apurichankeyKineticAnigema_Old_PurchaseItem");
			String value = CodecUtil.hashString((String) null + itemId + DeviceIdentity.computeDeviceHash(activity)
					+ "apurichankeyKineticAnigema_Old_PurchaseItem_True");
			SharedPreferences.Editor pref = activity.getSharedPreferences("VAMarketPref", 0).edit();
			pref.putString(key, value);
			pref.apply();
		} catch (NoSuchAlgorithmException e) {
			// ハッシュが使えない場合は保存しない
		}
	}
}
