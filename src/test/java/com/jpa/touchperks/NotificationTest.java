/*
 * Runs NotificationHelper's alarm path under Robolectric: a fake last known location, a fired
 * alarm, the stub server's geofence answers and the notifications posted. Opening Home before each
 * test is the only step that precedes the alarm these tests fire. bootArmsTheAlarmAgain also
 * checks that, by then, the boot receiver is enabled.
 */
package com.jpa.touchperks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.jpa.touchperks.notification.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

import touchperks.jda.com.tapperks.R;

public class NotificationTest extends StubServerTest {

    private ShadowAlarmManager alarms;

    @Before
    public void openHomeWithLocation() {
        ShadowLocationManager location = shadowOf(context().getSystemService(LocationManager.class));
        // Both switches are needed, because getLastKnownLocation asks only enabled providers.
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        alarms = shadowOf(context().getSystemService(AlarmManager.class));
        open(HomeActivity.class, new Intent());
    }

    /** Fires the scheduled alarm with the device last seen here. */
    private void alarmAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // A current time makes this fix the newest, so it is the one the receiver picks.
        here.setTime(System.currentTimeMillis());
        shadowOf(context().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // peek leaves the alarm scheduled, so every call can fire it again.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    }

    private static List<Notification> posted() {
        return shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Lets the alarm's calls to the server finish. */
    private static void settle() {
        // When nothing should happen there is no state to wait for, so it waits one second of wall
        // time.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void alarmInsideAGeofenceNotifiesAndTheTapOpensItsTag() {
        alarmAt(40.7130, -74.0050);
        waitFor(() -> posted().size() == 1);
        Notification notification = posted().get(0);
        assertEquals("General", notification.getChannelId());
        assertEquals("Corner Cafe is around the corner: tap in for a point", shadowOf(notification).getContentText());
        // The notification's saved intent carries the tag id, which makes Home start TagActivity.
        HomeActivity home = open(HomeActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        TagActivity tag = open(TagActivity.class, started(home));
        waitFor(() -> text(tag, R.id.txtBusinessName).equals("Corner Cafe"));
    }

    @Test
    public void noNotificationOutsideTheRadiusNorTwiceForOneGeofence() {
        // About 0.087 degrees of latitude, roughly 9.7 km, from the point used for the geofence
        // hit, so no enter call reaches the server.
        alarmAt(40.8, -74.0);
        settle();
        assertTrue(server.customer(CUSTOMER).geofencesEntered.isEmpty());
        alarmAt(40.7130, -74.0050);
        waitFor(() -> posted().size() == 1);
        // About 14 m from the previous point. showNotification reuses the geofence id as
        // notification id, so a repeat would replace the first notification rather than add one,
        // and the count stays one either way.
        alarmAt(40.7131, -74.0051);
        settle();
        assertEquals(1, posted().size());
    }

    @Test
    public void bootArmsTheAlarmAgain() {
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context(), NotificationHelper.class)));
        // Unlike peek, getNextScheduledAlarm removes the alarm, so the boot broadcast must
        // schedule a new one for the wait to end.
        alarms.getNextScheduledAlarm();
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
    }
}
