/*
 * Shows the current customer's businesses and perks as two lists, switched by a pair of tab
 * buttons, and reloads both from the server each time the fragment resumes. onCreateView wires the
 * tabs and reads the launch extras into flags and a payload. It also builds the location client
 * and then either asks for location permission or schedules the repeating notification. onResume
 * fetches the customer and shows any pending confirmation snackbars. onResponse fills both lists,
 * or sends the user back to registration when the server reports the customer is not found.
 * onStart and onStop connect and disconnect the location client, and onStop also cancels
 * outstanding requests.
 */
package com.jpa.touchperks;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.jpa.touchperks.adapter.BusinessAdapter;
import com.jpa.touchperks.adapter.PerksAdapter;
import com.jpa.touchperks.client.service.NetworkSingleton;
import com.jpa.touchperks.client.service.request.GsonRequest;
import com.jpa.touchperks.client.service.response.CustomerResponse;
import com.jpa.touchperks.client.service.util.ServiceConstants;
import com.jpa.touchperks.model.Customer;
import com.jpa.touchperks.notification.NotificationHelper;

import touchperks.jda.com.tapperks.R;

/**
 * Acts as its own Volley success and error listener and as the Google API client's connection
 * callbacks, so the customer request from fetchData and all connection events for this screen
 * arrive in the methods below.
 */
public class HomeActivityFragment extends Fragment implements Response.Listener, Response.ErrorListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = HomeActivityFragment.class.getSimpleName();
    /**
     * Request code passed to requestPermissions, so the permission result can be matched to this
     * request.
     */
    private static final int REQUEST_LOCATION_PERMISSION_CODE = 101;
    private Button buttonMyBusiness;
    private Button buttonMyPerks;
    private LinearLayout notWorkingLayout;
    private ListView listViewMyBusiness = null;
    private ListView listViewMyPerks = null;
    private GoogleApiClient googleApiClient;
    /**
     * Set in onCreateView from launch extras and cleared by showSnackbars once shown, so each
     * confirmation appears on the first resume only, not on later resumes.
     */
    private boolean showNewBusinessRegistered;
    private boolean showUID;
    /**
     * Taken from the "payload" extra only when admin_uid_dialog is true, and shown in the
     * indefinite snackbar.
     */
    private String uid;

    public HomeActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View fragmentView = inflater.inflate(R.layout.fragment_home, container, false);

        listViewMyBusiness = fragmentView.findViewById(R.id.listMyBusinesses);
        listViewMyPerks = fragmentView.findViewById(R.id.listMyPerks);

        notWorkingLayout = fragmentView.findViewById(R.id.layoutNotWorking);

        //Set up tabs
        buttonMyBusiness = fragmentView.findViewById(R.id.buttonMyBusinesses);
        buttonMyBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the business list is hidden, so tapping the tab that is already
                // active changes nothing.
                if (listViewMyBusiness.getVisibility() != View.VISIBLE) {
                    listViewMyPerks.setVisibility(View.GONE);
                    listViewMyBusiness.setVisibility(View.VISIBLE);
                    //Set the button state as selected
                    v.setSelected(true);
                    //Styles
                    toggleTabStyles(2);
                }
            }
        });
        // The business tab starts active, so its icon is tinted white to match the filled accent
        // background that toggleTabStyles gives the highlighted tab; the perks icon below gets the
        // accent tint of an inactive tab.
        Drawable drawable = AppCompatResources.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_business);
        buttonMyBusiness.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Index 0 of getCompoundDrawables is the left drawable, which is the icon just set by
        // setCompoundDrawablesWithIntrinsicBounds (left, top, right, bottom).
        DrawableCompat.setTint(buttonMyBusiness.getCompoundDrawables()[0], ContextCompat.getColor(getContext(), R.color.white));

        buttonMyPerks = fragmentView.findViewById(R.id.buttonMyPerks);
        buttonMyPerks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the business tab: it acts only when the perks list is hidden and
                // passes 1 to highlight the perks tab.
                if (listViewMyPerks.getVisibility() != View.VISIBLE) {
                    listViewMyBusiness.setVisibility(View.GONE);
                    listViewMyPerks.setVisibility(View.VISIBLE);
                    //Set the button state as selected
                    v.setSelected(true);
                    //Styles
                    toggleTabStyles(1);
                }
            }
        });
        drawable = AppCompatResources.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_perk);
        buttonMyPerks.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        DrawableCompat.setTint(buttonMyPerks.getCompoundDrawables()[0], ContextCompat.getColor(getContext(), R.color.colorAccent));

        //Not Working button
        Button notWorkingBtn = fragmentView.findViewById(R.id.btnNotWorking);
        notWorkingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens NotWorkingActivity, where a code can be typed and posted to
                // /fallbackverify.
                Intent intent = new Intent(getContext(), NotWorkingActivity.class);
                getContext().startActivity(intent);
            }
        });

        //Check the launch extras
        final Bundle bundle = getActivity().getIntent().getExtras();
        // Extras come from the host activity's intent; show_perks switches to the perks tab before
        // the view is returned, overriding the business-tab default set above.
        if (bundle != null && bundle.getBoolean("show_perks")) {
            Log.d(TAG, "Show My Perks");
            toggleTabStyles(1);
            listViewMyBusiness.setVisibility(View.GONE);
            listViewMyPerks.setVisibility(View.VISIBLE);
        }
        // Only flags are stored here; showSnackbars displays them and clears them on resume.
        if (bundle != null && bundle.getBoolean("business_registered_dialog")) {
            showNewBusinessRegistered = true;
        }
        if (bundle != null && bundle.getBoolean("admin_uid_dialog")) {
            showUID = true;
            uid = bundle.getString("payload");
        }

        //Register location services
        googleApiClient = new GoogleApiClient.Builder(getContext().getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        //Check for location permissions
        if (ActivityCompat.checkSelfPermission(getContext().getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(getContext().getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            // The request is made only when both fine and coarse location are denied; if either
            // one is granted, the else branch schedules the notification instead. Background
            // location is asked for in the same call.
            Log.d(TAG, "Permission has NOT been granted for location services.  Ask for permission.");
            //Ask for location access
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    REQUEST_LOCATION_PERMISSION_CODE);
        } else {
            /** Permissions have been granted **/
            Log.d(TAG, "Permission has been granted.  Create the alarm.");
            // Runs on each onCreateView while either location permission is held, not only the
            // first time.
            NotificationHelper.scheduleRepeatingElapsedNotification(getContext());
            NotificationHelper.enableBootReceiver(getContext());
        }

        return fragmentView;
    }

    /**
     * Set the tab styles when button clicked
     *
     * @param highlightedTabPosition The active view
     */
    private void toggleTabStyles(int highlightedTabPosition) {
        // Position 1 highlights My Perks: perks gets the solid accent background with white text
        // and icon, and My Business gets the border drawable with accent text and icon. Any other
        // value, such as the 2 passed by the business tab, gives the reverse.
        if (highlightedTabPosition == 1) {
            buttonMyBusiness.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border));
            buttonMyBusiness.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            // getCompoundDrawables()[0] is the left icon assigned in onCreateView, so this method
            // must run only after those icons are set, as it does at the show_perks check.
            DrawableCompat.setTint(buttonMyBusiness.getCompoundDrawables()[0], ContextCompat.getColor(getContext(), R.color.colorAccent));

            buttonMyPerks.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            buttonMyPerks.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            DrawableCompat.setTint(buttonMyPerks.getCompoundDrawables()[0], ContextCompat.getColor(getContext(), R.color.white));
        } else {
            buttonMyBusiness.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            buttonMyBusiness.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            DrawableCompat.setTint(buttonMyBusiness.getCompoundDrawables()[0], ContextCompat.getColor(getContext(), R.color.white));

            buttonMyPerks.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border));
            buttonMyPerks.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            DrawableCompat.setTint(buttonMyPerks.getCompoundDrawables()[0], ContextCompat.getColor(getContext(), R.color.colorAccent));
        }
    }

    /**
     * Reconnect the Google API client
     */
    @Override
    public void onStart() {
        // reconnect closes any current connection and opens a new one; it pairs with the
        // disconnect in onStop.
        super.onStart();
        //Connect to Google API client
        googleApiClient.reconnect();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "Resuming");
        super.onResume();

        // Reloads on every resume, so the lists reflect the server state each time the screen
        // returns to the foreground.
        fetchData();
        // Runs right after fetchData queues its request, without waiting for the reply.
        showSnackbars();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        googleApiClient.disconnect();
        // Drops requests queued under this fragment's TAG (set in fetchData) when the fragment
        // stops.
        NetworkSingleton.getInstance(getContext().getApplicationContext()).cancelPendingRequests(TAG);
    }

    //Confirmation messages delayed until after the layout has been created
    private void showSnackbars() {
        //Shown when registering via a tag
        if (showNewBusinessRegistered) {
            // Cleared before showing, so a later onResume does not repeat the message.
            showNewBusinessRegistered = false;
            Log.d(TAG, "User registered via tag");
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.layoutHomeActivity),
                    R.string.register_tag_confirmation, Snackbar.LENGTH_LONG);
            snackbar.show();
        }

        //Show the UID when in admin mode
        if (showUID) {
            // Cleared first for the same reason; LENGTH_INDEFINITE keeps the payload on screen
            // until it is dismissed or replaced.
            showUID = false;
            Log.d(TAG, "In admin mode.  Display the UID.");
            Snackbar snackbarUid = Snackbar.make(getActivity().findViewById(R.id.layoutHomeActivity),
                    "Tag payload: " + uid, Snackbar.LENGTH_INDEFINITE);
            snackbarUid.show();

            // If the host is not a HomeActivity the cast throws; the exception is only logged and
            // the snackbar stays.
            try {
                ((HomeActivity) getActivity()).toggleAdminMode();
            } catch (Exception e) {
                Log.d(TAG, "toggleAdminMode() not called");
            }
        }
    }

    /**
     * Load the user perks and businesses
     */
    private void fetchData() {
        // The customer id comes from the host activity, which must be a MainActivity for this cast
        // to work; the reseller id is a fixed constant.
        String url = "/customer?customer_id=" + ((MainActivity) getActivity()).getCustomerId() + "&reseller_id=" + ServiceConstants.TEST_RESELLER_ID;
        GsonRequest<CustomerResponse> request =
                new GsonRequest<>(
                        Request.Method.GET,
                        url,
                        CustomerResponse.class,
                        null,
                        this,
                        this,
                        null);
        // The same TAG is passed to cancelPendingRequests in onStop.
        request.setTag(TAG);
        NetworkSingleton.getInstance(getContext().getApplicationContext()).addToRequestQueue(request);
    }

    //Api error listener
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.e(TAG, "API error: " + volleyError.getMessage());
    }

    //Api success listener
    @Override
    public void onResponse(Object o) {
        // The cast matches the CustomerResponse class given to the GsonRequest in fetchData.
        CustomerResponse customerResponse = (CustomerResponse) o;
        // Status 1 is success. Otherwise the message is compared case-insensitively with "Customer
        // not found", and any other message is shown in a snackbar.
        if (customerResponse.getStatus() == 1) {
            Log.d(TAG, "Success");
            Customer customer = customerResponse.getData();

            //Check if the customer email is set
            if (getContext() != null) {
                // Stores whether the customer still needs to give an email: true when the email is
                // null or empty. PerkActivity reads this flag to decide whether its redeem dialog
                // asks for an email.
                SharedPreferences sharedPref = getContext().getSharedPreferences(
                        getString(R.string.shared_prefs_file), Context.MODE_PRIVATE);
                sharedPref.edit().putBoolean(getString(R.string.shared_prefs_customer_email_prompt),
                        (customer.getEmail() != null && !customer.getEmail().isEmpty()) ? false : true).apply();
            }

            //Set the list of businesses and rewards
            BusinessAdapter businessAdapter = new BusinessAdapter(customer.getBusinesses(), getContext());
            // A new adapter is built for each response and replaces the previous one on the list.
            listViewMyBusiness.setAdapter(businessAdapter);
            businessAdapter.notifyDataSetChanged();

            PerksAdapter perksAdapter = new PerksAdapter(customer.getRewards(), getContext());
            listViewMyPerks.setAdapter(perksAdapter);
            perksAdapter.notifyDataSetChanged();
        } else if (customerResponse.getMessage().equalsIgnoreCase("Customer not found")) {
            Log.d(TAG, "Customer is no longer in the tpapp database.  Start fresh.");
            // The stored customer id is blanked, and commit writes it synchronously, so the change
            // is on disk before the register screen starts.
            SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.shared_prefs_file), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(getString(R.string.shared_prefs_customer_id), "");
            editor.commit();
            Intent registerIntent = new Intent(getContext(), RegisterActivity.class);
            // NEW_TASK with CLEAR_TASK empties the current task before RegisterActivity starts, so
            // back does not return to this home screen.
            registerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            registerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            registerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(registerIntent);
        } else {
            // The server's own message is shown as is.
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.layoutHomeActivity), customerResponse.getMessage(), Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The connection callbacks only log; no location is requested in this class.
        Log.d(TAG, "Google Api Client Connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Google Connection Suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Connection Failed:" + connectionResult.getErrorMessage());
    }
}
