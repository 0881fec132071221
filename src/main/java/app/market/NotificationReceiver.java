/*
 * Posts a notification that opens a named activity of this app when tapped, using the class name,
 * icon id and ticker text carried as extras on the broadcast.
 */
package app.market;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import app.compat.NotificationBuilder;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Extras are read under the keys in AppConstants; the icon id defaults to 0 when
            // absent.
            String className = intent.getStringExtra(AppConstants.launchClassKey);
            int iconId = intent.getIntExtra(AppConstants.iconResourceKey, 0);
            String ticker = intent.getStringExtra(AppConstants.messageKey);
            intent.getStringExtra(AppConstants.descriptionKey);

            // The class is looked up first so that an unknown name ends in the
            // ClassNotFoundException catch and no notification is posted.
            Class.forName(className);
            Intent activityIntent = new Intent(Intent.ACTION_MAIN);
            activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            activityIntent.setClassName(context.getApplicationContext().getPackageName(), className);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context,
            // which is not itself an activity.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_MUTABLE);
            NotificationBuilder builder = new NotificationBuilder(context, null);

            builder.notification.icon = iconId;
            // The ticker text passes through limitCharSequenceLength, while the content text uses
            // the full string.
            builder.notification.tickerText = NotificationBuilder.limitCharSequenceLength(ticker);

            builder.setContentTitle(AppConstants.notificationTitle);
            builder.setContentText(ticker);
            builder.contentIntent = pendingIntent;

            long now = System.currentTimeMillis();
            builder.notification.when = now;

            // Notification channels exist only from Android 8.0, so older versions get no channel
            // id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.channelId = AppConstants.channelId;
            }
            Notification notification = builder.build();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id means each new notification replaces the one already shown.
            manager.notify(472387, notification);

        } catch (ClassNotFoundException e) {
            e.toString();
        }
    }
}
