/*
 * Process-wide mutable settings: the dialog id base, a user agent built from the device's build
 * details, the extra keys and channel id that NotificationReceiver reads, and notification and
 * server defaults.
 */
package app.market;

public class AppConstants {
    public static int dialogIdBase = 0;

    /**
     * Built once when the class loads, from the running device's release, model and display build
     * strings.
     */
    public static String userAgent =
            "FlixEngine/1.0.0 (Android " + android.os.Build.VERSION.RELEASE + "; " +
                    android.os.Build.MODEL + " Build/" + android.os.Build.DISPLAY + ")";

    public static String emptyText = "";

    public static String notificationTitle = null;
    public static String channelId = "channel_id_kinetic";
    public static String launchClassKey = "launch_class_name";
    public static String iconResourceKey = "icon_resource_id";
    public static String messageKey = "message";
    public static String descriptionKey = "description";

    public static int appIconId = 0;
    public static String launchClassName = null;

    public static int statusCode = 0;
    public static int reservedId = 0;

    public static String defaultUrl = null;
    public static String serverUrl = "http://www.developer.example/";

    public static int defaultIconId = 0;
}
