package com.jpa.touchperks;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.jpa.touchperks.client.service.NetworkSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import touchperks.jda.com.tapperks.R;

/**
 * Runs each test against a fresh stub API server on a free loopback port, with the API setting
 * pointing at it and the data's customer stored as the app's customer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

    protected static final String CUSTOMER = "5550001111";

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(NetworkSingleton.API_SETTING, server.getApiBase());
        storeCustomerId(CUSTOMER);
        // The customer allowed location, so Home schedules the nearby-business alarm instead of asking.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A spoken-feedback service turns snackbar animations off: a snackbar that replaces one
        // still animating could otherwise never show, and animations move the clock on.
        AccessibilityServiceInfo spoken = new AccessibilityServiceInfo();
        spoken.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        shadowOf(context().getSystemService(AccessibilityManager.class)).setEnabledAccessibilityServiceList(List.of(spoken));
    }

    /**
     * Ends the test as a process end would. Robolectric drops the main looper's messages between
     * tests, so the process-wide network singleton (its image loader's batched delivery) and
     * Material's snackbar queue (its current snackbar's dismissal) would otherwise wait for ever in
     * the next test; and no answer of this test reaches the next one.
     */
    @After
    public void stopServer() throws Exception {
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        Field instance = NetworkSingleton.class.getDeclaredField("instance");
        Field queue = NetworkSingleton.class.getDeclaredField("requestQueue");
        instance.setAccessible(true);
        queue.setAccessible(true);
        if (instance.get(null) != null) {
            RequestQueue requests = (RequestQueue) queue.get(instance.get(null));
            requests.cancelAll(request -> true);
            requests.stop();
            instance.set(null, null);
        }
        server.stop();
        System.clearProperty(NetworkSingleton.API_SETTING);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void storeCustomerId(String customerId) {
        context().getSharedPreferences(context().getString(R.string.shared_prefs_file), Context.MODE_PRIVATE).edit()
                .putString(context().getString(R.string.shared_prefs_customer_id), customerId).commit();
    }

    /** Runs the main looper, its clock going on, until the condition holds as the app's answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out");
    }

    protected static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** The NDEF_DISCOVERED intent of a tag with this text record and id. */
    protected static Intent scan(String payload, byte... id) {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intent.setClass(context(), TagActivity.class);
        intent.putExtra(NfcAdapter.EXTRA_ID, id);
        if (payload != null) {
            NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", payload));
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        }
        return intent;
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the image view to show the image that it loads from the server. */
    protected static void showsImage(View imageView) {
        waitFor(() -> ((ImageView) imageView).getDrawable() != null);
    }

    /** Waits for the activity's snackbar to show this text. */
    protected static void snackbar(Activity activity, String expected) {
        int id = com.google.android.material.R.id.snackbar_text;
        waitFor(() -> activity.findViewById(id) != null && text(activity, id).equals(expected));
    }

    /** Waits for the activity to start another one and returns its intent. */
    protected static Intent started(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
