/*
 * Checks the notifications and location requests that the engine asks of a launched host, with
 * Robolectric's AlarmManager, NotificationManager and LocationManager shadows in place of the
 * system. reserve_notification sets an alarm for the given time. Firing that alarm posts a
 * notification whose tap opens LauncherActivity, and cancel_notification clears the alarm.
 * location_request asks for fine location under request code 1000 and answers the engine with
 * JniLocationOnSuccess or JniLocationOnFail. Each test launches its own fixture and closes it
 * afterwards.
 */
package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Notifications and location, with the test acting as the engine at step 4. */
@RunWith(RobolectricTestRunner.class)
public class NotifyLocationTest {
    private LaunchFixture fixture;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        fixture = LaunchFixture.launch();
        // Both shadows are taken from the activity's system services in each test; every test
        // reads alarms and posted notifications through them.
        alarms = shadowOf((AlarmManager) fixture.activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) fixture.activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void reservedNotificationFiresAndOpensLauncher() {
        // One hour ahead, so the alarm stays pending until the test fires it by hand.
        long at = System.currentTimeMillis() + 3_600_000;
        fixture.host.engine.java.reserve_notification("Stamina", "Your stamina is full", at);
        // reserve_notification does its work through the looper, so the alarm is read only after
        // idling.
        fixture.idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        // Firing delivers the alarm's pending intent to the host's receiver, and the idle lets
        // that receiver post.
        alarms.fireAlarm(alarm);
        fixture.idle();

        // Looked up by the id the host posts under; a post under another id would return null here
        // and fail the next line.
        Notification posted = notifications.getNotification(472387);
        assertEquals("Your stamina is full", posted.extras.getString(Notification.EXTRA_TEXT));
        // The title is "Kinetic", not the "Stamina" passed in, so the first argument of
        // reserve_notification does not become the title.
        assertEquals("Kinetic", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cancelRemovesThePendingAlarm() {
        // Sixty seconds ahead keeps the alarm pending long enough to be cancelled.
        fixture.host.engine.java.reserve_notification("Stamina", "Your stamina is full", System.currentTimeMillis() + 60_000);
        fixture.idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        fixture.host.engine.java.cancel_notification();
        fixture.idle();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void receiverPostsNothingForAnUnknownClass() {
        // Calls scheduleNotification directly with a class name that does not exist, so the
        // receiver that fires later posts nothing under the id.
        fixture.host.scheduleNotification(fixture.host.appContext, R.drawable.icon, "Stamina", "Your stamina is full",
                "app.market.NoSuchScreen", System.currentTimeMillis() + 60_000);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        fixture.idle();

        assertNull(notifications.getNotification(472387));
    }

    @Test
    public void deniedLocationReachesJniLocationOnFail() {
        fixture.host.engine.java.location_request();
        fixture.idle();
        // The request is only made here; the test then answers it itself by calling
        // onRequestPermissionsResult with DENIED under the same code 1000.
        assertEquals(1000, shadowOf(fixture.activity).getLastRequestedPermission().requestCode);

        fixture.activity.onRequestPermissionsResult(1000, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                new int[] { PackageManager.PERMISSION_DENIED });

        assertTrue(fixture.engineCalls().contains("JniLocationOnFail()"));
    }

    @Test
    public void grantedLocationHandsTheFixToTheEngine() {
        // With the permission granted beforehand, the fix simulated below reaches the listener
        // that location_request registered.
        shadowOf(fixture.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fixture.host.engine.java.location_request();
        fixture.idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.25);
        shadowOf((LocationManager) fixture.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        fixture.idle();

        // Latitude and longitude reach the engine as doubles, printed here as 35.5 and 139.25.
        assertTrue(fixture.engineCalls().contains("JniLocationOnSuccess(35.5, 139.25)"));
    }

    @Test
    public void disabledProviderReachesJniLocationOnFail() {
        shadowOf(fixture.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) fixture.activity.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider disabled the request fails, and the empty listener list shows that
        // no update listener was left registered.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        fixture.host.engine.java.location_request();
        fixture.idle();

        assertTrue(fixture.engineCalls().contains("JniLocationOnFail()"));
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
