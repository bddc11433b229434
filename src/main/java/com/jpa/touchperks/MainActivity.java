package com.jpa.touchperks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import touchperks.jda.com.tapperks.R;

/**
 * Base of the app's screens: the stored customer id, the admin mode that all of them share, and
 * hiding the soft keyboard.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /** Admin mode, one flag for every screen of the app. */
    private static boolean adminMode = false;

    /**
     * Returns the customer id that RegisterActivity stored.
     *
     * @param context any context of the app
     * @return the customer id, "" when none is stored
     */
    public static String getCustomerId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.shared_prefs_file), Context.MODE_PRIVATE);
        return sharedPref.getString(context.getString(R.string.shared_prefs_customer_id), "");
    }

    public String getCustomerId() {
        return getCustomerId(this);
    }

    public boolean getAdminMode() {
        return adminMode;
    }

    public void toggleAdminMode() {
        adminMode = !adminMode;
        Log.d(TAG, "Admin mode " + adminMode);
    }

    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException ex) {
            Log.d(TAG, "Error missing keyboard: " + ex.getMessage());
        }
    }
}
