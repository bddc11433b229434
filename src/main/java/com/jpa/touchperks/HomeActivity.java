/*
 * Sets up the home screen on top of MainActivity: the toolbar and menu, a five-tap toolbar gesture
 * that toggles admin mode, and forwarding of a tag id from the launch intent to TagActivity. The
 * settings item opens SettingsActivity, and other menu items fall through to MainActivity.
 */
package com.jpa.touchperks;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import touchperks.jda.com.tapperks.R;

public class HomeActivity extends MainActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.logo_white);
        setSupportActionBar(toolbar);
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            // Lives in the listener instance, so taps add up across touches and the count resets
            // after each fifth.
            int count = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the press is counted, so the down, move and up events of one tap add one.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    count++;
                    if(count == 5) {
                        count = 0;
                        toggleAdminMode();
                        // Reads the mode after toggling, to show whether it is now on or off.
                        Snackbar.make(findViewById(R.id.layoutHomeActivity), (getAdminMode())?R.string.app_admin_mode_on:R.string.app_admin_mode_off, Snackbar.LENGTH_LONG).show();
                    }
                }
                // Returning false leaves the touch unconsumed so the toolbar still handles it.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // If tag ID parameter was passed, go to the tag activity
        if(getIntent().getExtras() != null && getIntent().getExtras().getString("tag_id") != null) {
            Log.d(TAG, "Activity launched from notification.  Go to TagActivity.");
            Intent i = new Intent(this, TagActivity.class);
            Bundle extras = new Bundle();
            extras.putString("tag_id", getIntent().getExtras().getString("tag_id"));
            i.putExtras(extras);
            startActivity(i);
            // Removed after forwarding so that coming back to this screen does not open
            // TagActivity again.
            getIntent().removeExtra("tag_id");
        }
    }
}
