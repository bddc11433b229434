/*
 * Checks, on each tick of a repeating alarm, whether the device has come near a business, and
 * posts a notification if so. onReceive takes the newest last known location and asks the service
 * for the nearest geofence. enterGeofence measures the distance and reports entry, and
 * showNotification posts the service's message with a tap that opens HomeActivity on the
 * geofence's tag. Both service calls go through NetworkSingleton's queue with TAG as their tag and
 * share this receiver as error listener. A boot broadcast only schedules the alarm again.
 */
package com.jpa.touchperks.notification;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jpa.touchperks.HomeActivity;
import com.jpa.touchperks.MainActivity;
import com.jpa.touchperks.client.service.NetworkSingleton;
import com.jpa.touchperks.client.service.request.GsonRequest;
import com.jpa.touchperks.client.service.response.GeofenceResponse;
import com.jpa.touchperks.client.service.util.ServiceConstants;
import com.jpa.touchperks.model.GeofenceMonitor;

import java.util.HashMap;
import java.util.Map;

import touchperks.jda.com.tapperks.R;

/**
 * Nearby-business notifications. A repeating alarm reaches this receiver, which checks the device's
 * last known location against the nearest geofence of the service and, on entering it, shows a
 * notification that opens the geofence's tag. After BOOT_COMPLETED it schedules the alarm again.
 */
public class NotificationHelper extends BroadcastReceiver implements Response.ErrorListener {

    private static final String TAG = NotificationHelper.class.getSimpleName();

    /**
     * Schedules the repeating alarm, replacing one that is already scheduled.
     *
     * @param context any context of the app
     */
    public static void scheduleRepeatingElapsedNotification(Context context) {
        Log.d(TAG, "scheduleRepeatingElapsedNotification");
        Intent intent = new Intent(context, NotificationHelper.class);
        // Request code 0 and the same explicit intent give the same PendingIntent on every call,
        // so setRepeating replaces the earlier alarm instead of adding a second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, sleep included, and wakes the device.
        // The first tick comes one interval from now, then one more every interval. Android drops
        // alarms on reboot, which is why onReceive schedules again on BOOT_COMPLETED.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + ServiceConstants.INTERVAL_NOTIFICATION_ALARM,
                ServiceConstants.INTERVAL_NOTIFICATION_ALARM, alarmIntent);
    }

    /**
     * Enables this receiver, declared disabled in the manifest, so that it also hears BOOT_COMPLETED.
     *
     * @param context any context of the app
     */
    public static void enableBootReceiver(Context context) {
        Log.d(TAG, "enableBootReceiver");
        // DONT_KILL_APP keeps the running process alive while the setting changes; the enabled
        // state then persists across reboots.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, NotificationHelper.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "onReceive " + intent.getAction());
        // The alarm's intent is explicit and has no action, so only the boot broadcast takes this
        // branch, and it schedules without checking location.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            scheduleRepeatingElapsedNotification(context);
            return;
        }
        final Location location = getLastKnownLocation(context);
        if (location == null) {
            Log.d(TAG, "No last known location");
            return;
        }
        // Without a stored customer this is "", and the request is still sent with that empty
        // value.
        final String customerId = MainActivity.getCustomerId(context);
        String url = ServiceConstants.API_GEOFENCE_MONITOR + "?" + ServiceConstants.PARAMETER_LATITUDE + "=" + location.getLatitude()
                + "&" + ServiceConstants.PARAMETER_LONGITUDE + "=" + location.getLongitude()
                + "&" + ServiceConstants.PARAMETER_CUSTOMER_ID + "=" + customerId
                + "&" + ServiceConstants.PARAMETER_RESELLER_ID + "=" + ServiceConstants.TEST_RESELLER_ID;
        GsonRequest<GeofenceResponse> request = new GsonRequest<>(Request.Method.GET, url, GeofenceResponse.class, null,
                new Response.Listener<GeofenceResponse>() {
                    @Override
                    public void onResponse(GeofenceResponse response) {
                        // Any status other than 1 ends the check without a log; network or parse
                        // failures go to onErrorResponse instead.
                        if (response.getStatus() == 1) {
                            enterGeofence(context, location, response.getData(), customerId);
                        }
                    }
                }, this, customerId);
        request.setTag(TAG);
        NetworkSingleton.getInstance(context.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * When the location lies within the geofence's radius, tells the service and shows its message.
     */
    private void enterGeofence(final Context context, Location location, final GeofenceMonitor geofence, String customerId) {
        float[] distance = new float[1];
        // distanceBetween writes the distance in metres into distance[0]; for example, two points
        // 0.001 degrees of latitude apart are about 111 m apart. A distance exactly equal to the
        // radius still counts as inside.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.getLat(), geofence.getLng(), distance);
        Log.d(TAG, "Geofence " + geofence.getGeofenceId() + " is " + distance[0] + " m away");
        if (distance[0] > ServiceConstants.GEOFENCE_RADIUS_IN_METERS) {
            return;
        }
        // No record of entered geofences is kept here: every tick inside the radius posts an enter
        // call, and only the service's status decides whether a notification follows.
        Map<String, String> params = new HashMap<>();
        params.put(ServiceConstants.PARAMETER_GEOFENCEID_ID, String.valueOf(geofence.getGeofenceId()));
        GsonRequest<GeofenceResponse> request = new GsonRequest<>(Request.Method.POST, ServiceConstants.API_GEOFENCE_ENTER,
                GeofenceResponse.class, params,
                new Response.Listener<GeofenceResponse>() {
                    @Override
                    public void onResponse(GeofenceResponse response) {
                        if (response.getStatus() == 1) {
                            showNotification(context, geofence, response.getMessage());
                        }
                    }
                }, this, customerId);
        request.setTag(TAG);
        NetworkSingleton.getInstance(context.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Shows the message on the General channel; a tap opens HomeActivity with the geofence's tag.
     */
    private void showNotification(Context context, GeofenceMonitor geofence, String message) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(ServiceConstants.NOTIFICATION_CHANNEL_ID) == null) {
            // Created only when missing, and only on Android 8 and later where channels exist; the
            // id also serves as the channel's visible name.
            notificationManager.createNotificationChannel(new NotificationChannel(ServiceConstants.NOTIFICATION_CHANNEL_ID,
                    ServiceConstants.NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, HomeActivity.class);
        // NEW_TASK is needed to start an activity from a context that is not an activity;
        // CLEAR_TOP clears the activities above a HomeActivity already on the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ServiceConstants.PARAMETER_TAG_ID, geofence.getTagId());
        // The geofence id as request code keeps one PendingIntent per geofence. Extras do not tell
        // PendingIntents apart, so with one shared code FLAG_UPDATE_CURRENT would overwrite
        // another geofence's tag id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, geofence.getGeofenceId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ServiceConstants.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_perk)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The geofence id doubles as notification id, so a later message for the same geofence
        // replaces the earlier one rather than adding a second.
        notificationManager.notify(geofence.getGeofenceId(), builder.build());
    }

    /**
     * The newest location that an enabled provider knows, or null without one or without permission.
     */
    private Location getLastKnownLocation(Context context) {
        // Either fine or coarse permission is enough; with neither, it returns null and onReceive
        // stops.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // Only enabled providers are asked, and an empty list or no provider with a fix leaves
        // null. On equal times the first provider seen wins, because the test is strictly greater.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shared by both service calls. It only logs, so a failed tick ends there, and the next
        // alarm runs the whole check again.
        Log.e(TAG, "API error: " + error.getMessage());
    }
}
