/*
 * Builds the app's settings by reading the bundled config.properties as UTF-8 and letting each
 * entry of the "config" preferences add or replace a key. It then copies the title, server URL and
 * shop-derived URLs into static fields of AppConstants and DeviceIdentity before returning the
 * full set. ConfigLoadTask runs load on the main thread and passes the result to a ConfigListener,
 * so any code reading those statics depends on load having run first.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import app.market.AppConstants;
import app.purchase.DeviceIdentity;

/**
 * Step 1: the settings shipped in assets/config.properties, overlaid by the app's SharedPreferences
 * named "config" (same keys: title, server_url, data_files, shop_url).
 */
public class ConfigLoader implements ConfigSource {

    /** Hears when the settings are in. */
    public interface ConfigListener {
        void onConfigLoaded(Properties settings);
    }

    public final Activity activity;

    public ConfigLoader(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Properties load() throws IOException {
        Properties settings = new Properties();
        // A missing or unreadable asset makes load throw IOException before any preference or
        // static field is touched.
        try (InputStream in = activity.getAssets().open("config.properties")) {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        Map<String, ?> overrides = activity.getSharedPreferences("config", Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : overrides.entrySet()) {
            // String.valueOf turns non-string preference values into text, so a stored Integer 3
            // becomes the property "3".
            settings.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
        }

        AppConstants.notificationTitle = settings.getProperty("title");
        AppConstants.serverUrl = settings.getProperty("server_url");
        String shopUrl = settings.getProperty("shop_url");
        DeviceIdentity.apiBaseUrl = shopUrl;
        // The paths are appended with no separator, so shop_url must end in "/": "X/" gives
        // "X/iai/3/nonce". Without shop_url every URL starts with "null".
        DeviceIdentity.nonceUrl = shopUrl + "iai/3/nonce";
        DeviceIdentity.purchaseUrl = shopUrl + "iai/3/purchase/in_app_item";
        DeviceIdentity.inAppItemsUrl = shopUrl + "iai/3/in_app_items";
        DeviceIdentity.purchaseUrlAlt = shopUrl + "iai/3/purchase/in_app_item";
        return settings;
    }
}
