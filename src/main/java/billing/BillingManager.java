package billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.logging.Logger;
import app.purchase.DeviceIdentity;
import service.DownloadHandler;
import service.MessageHandler;
import service.PermissionHandler;
import service.TextHandler;
import service.TitleHandler;
import util.CodecUtil;

/**
 * Store billing state shared by the google_play_func_* calls, and the tasks that ask the store.
 * Each task returns at once; the store's answer reaches the task's handler on the main thread.
 * The engine reads items and purchases through the maps below.
 */
public class BillingManager {
    private static final String TAG = "BillingManager";

    public static Context context;
    /** Items of the last item-info answer, in the store's order. */
    public static ArrayList<Item> itemList = new ArrayList<>();
    public static HashMap<String, Item> itemMap = new HashMap<>();
    /** The store's details of those items; a purchase flow starts from them. */
    public static HashMap<String, SkuDetails> detailMap = new HashMap<>();
    /** Purchases known to be owned, by item id. */
    public static HashMap<String, Receipt> purchaseMap = new HashMap<>();
    /** The purchase a purchase flow last paid for. */
    public static Purchase current;
    public static BillingClient client;
    /** Receives the answers of purchase flows. */
    public static BillingClient.Listener<List<Purchase>> callback;
    /** Item and handler of the purchase flow in progress, for callback. */
    public static String pendingTitle;
    public static TitleHandler pendingTitleHandler;

    public static class Item {
        public final String id;
        public final String title;
        public final String price;
        public final String description;

        public Item(SkuDetails details) {
            id = details.getSku();
            title = details.getTitle();
            price = details.getPrice();
            description = details.getDescription();
        }
    }

    public static class Receipt {
        public final String data;
        public final String signature;
        public final String token;

        public Receipt(Purchase purchase) {
            data = purchase.getOriginalJson();
            signature = purchase.getSignature();
            token = purchase.getPurchaseToken();
        }
    }

    /**
     * Makes a client and connects it to the store.
     */
    public static void start() {
        callback = new BillingClient.Listener<List<Purchase>>() {
            @Override
            public void onResult(int result, List<Purchase> purchases) {
                if (result == BillingClient.OK) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getSku().equals(pendingTitle)) {
                            current = purchase;
                            keep(context, purchase);
                        }
                    }
                }
                pendingTitleHandler.onResult(result, pendingTitle);
            }
        };
        client = new BillingClientImpl(context, callback);
        client.startConnection(new BillingClient.SetupListener() {
            @Override
            public void onSetupFinished(int result) {
                Logger.verbose(TAG, "Setup finished: " + result);
            }
        });
    }

    /**
     * Key of an item's saved record in "VAMarketPref"; tied to this device.
     */
    public static String itemKey(Context context, String id) throws NoSuchAlgorithmException {
        return CodecUtil.sha256((id + DeviceIdentity.computeDeviceHash(context) + "_GooglePlayItem").getBytes());
    }

    /**
     * Value of an item's saved record when the item is in hand.
     */
    public static String itemValue(Context context, String id) throws NoSuchAlgorithmException {
        return CodecUtil.sha256((id + DeviceIdentity.computeDeviceHash(context) + "_GooglePlayItem_True").getBytes());
    }

    /** Remembers an owned purchase, and saves its record for the local in-hand check. */
    static void keep(Context context, Purchase purchase) {
        purchaseMap.put(purchase.getSku(), new Receipt(purchase));
        try {
            context.getSharedPreferences("VAMarketPref", Context.MODE_PRIVATE).edit()
                    .putString(itemKey(context, purchase.getSku()), itemValue(context, purchase.getSku())).apply();
        } catch (NoSuchAlgorithmException e) {
            // Without a hash no record is saved.
        }
    }

    /** Forgets an item that is no longer owned, with its saved record. */
    static void drop(Context context, String id) {
        purchaseMap.remove(id);
        try {
            SharedPreferences.Editor pref = context.getSharedPreferences("VAMarketPref", Context.MODE_PRIVATE).edit();
            pref.remove(itemKey(context, id));
            pref.apply();
        } catch (NoSuchAlgorithmException e) {
            // Without a hash there is no record to remove.
        }
    }

    /**
     * Item info: asks the store for the details of the ids in permissions.
     */
    public static class PermissionTask {
        public String[] permissions;
        public PermissionHandler handler;

        public void execute() {
            client.querySkuDetails(Arrays.asList(permissions), new BillingClient.Listener<List<SkuDetails>>() {
                @Override
                public void onResult(int result, List<SkuDetails> details) {
                    if (result == BillingClient.OK) {
                        itemList.clear();
                        itemMap.clear();
                        detailMap.clear();
                        for (SkuDetails detail : details) {
                            Item item = new Item(detail);
                            itemList.add(item);
                            itemMap.put(item.id, item);
                            detailMap.put(item.id, detail);
                        }
                    }
                    handler.onResult(result);
                }
            });
        }
    }

    /**
     * Purchase: starts the store's purchase flow for the item title; its answer comes to callback.
     */
    public static class TitleTask {
        public Activity activity;
        public String title;
        public TitleHandler handler;

        public void execute() {
            int result = client.launchBillingFlow(activity, detailMap.get(title));
            // A flow that did not start never reaches callback.
            if (result != BillingClient.OK) {
                handler.onResult(result, title);
            }
        }
    }

    /**
     * Use: consumes the owned item text.
     */
    public static class TextTask {
        public Activity activity;
        public String text;
        public TextHandler handler;

        public void execute() {
            Receipt receipt = purchaseMap.get(text);
            client.consume(receipt == null ? null : receipt.token, new BillingClient.Listener<String>() {
                @Override
                public void onResult(int result, String token) {
                    if (result == BillingClient.OK) {
                        drop(activity, text);
                    }
                    handler.onResult(result, text);
                }
            });
        }
    }

    /**
     * Acknowledge: acknowledges the owned item path.
     */
    public static class DownloadTask {
        public String path;
        public DownloadHandler handler;

        public void execute() {
            Receipt receipt = purchaseMap.get(path);
            client.acknowledge(receipt == null ? null : receipt.token, new BillingClient.Listener<String>() {
                @Override
                public void onResult(int result, String token) {
                    handler.onResult(result, path);
                }
            });
        }
    }

    /**
     * Check in hand: asks the store whether the user owns the item message.
     */
    public static class MessageTask {
        public Activity activity;
        public String message;
        public MessageHandler handler;

        public void execute() {
            client.queryPurchases(new BillingClient.Listener<List<Purchase>>() {
                @Override
                public void onResult(int result, List<Purchase> purchases) {
                    boolean inHand = false;
                    if (result == BillingClient.OK) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getSku().equals(message)) {
                                keep(activity, purchase);
                                inHand = true;
                            }
                        }
                        if (!inHand) {
                            drop(activity, message);
                        }
                    }
                    handler.onResult(result, message, inHand);
                }
            });
        }
    }
}
