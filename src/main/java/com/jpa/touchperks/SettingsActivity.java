/*
 * Settings screen built on MainActivity, whose getCustomerId supplies the stored customer id.
 * onCreate sets up the toolbar with an up arrow and starts a GET for the customer record using
 * that id and the test reseller id. It also wires the privacy button to open a web page and looks
 * up the notifications list. The answer comes back through onResponse or onErrorResponse on this
 * activity. On status 1, onResponse records whether the customer lacks an email and hands the
 * customer's businesses to NotificationAdapter for the list. onStop cancels any request still
 * pending under this class's tag.
 */
package com.jpa.touchperks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.jpa.touchperks.adapter.NotificationAdapter;
import com.jpa.touchperks.client.service.NetworkSingleton;
import com.jpa.touchperks.client.service.request.GsonRequest;
import com.jpa.touchperks.client.service.response.CustomerResponse;
import com.jpa.touchperks.client.service.util.ServiceConstants;
import com.jpa.touchperks.model.Customer;

import touchperks.jda.com.tapperks.R;

public class SettingsActivity extends MainActivity implements Response.Listener, Response.ErrorListener {
    private static final String TAG = SettingsActivity.class.getSimpleName();
    private ListView listViewNotifications = null;

    private Button btnPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Starting Settings screen...");

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.logo_white);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both query parameters are built into the path, and the body map is null because this is
        // a GET.
        String apiCall = "/customer?customer_id=" + super.getCustomerId() + "&reseller_id=" + ServiceConstants.TEST_RESELLER_ID;
        GsonRequest<CustomerResponse> customerRequest = new GsonRequest<CustomerResponse>(
                Request.Method.GET,
                apiCall,
                CustomerResponse.class,
                null, // Map<String, String> params
                this,
                this,
                super.getCustomerId()
        );

        // This tag matches the one cancelled in onStop, so leaving the screen drops the request
        // and its callback.
        customerRequest.setTag(TAG);
        NetworkSingleton.getInstance(getApplicationContext()).addToRequestQueue(customerRequest);

        btnPrivacy = findViewById(R.id.btnPrivacy);
        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ACTION_VIEW intent lets the system choose an app to open the page; this
                // screen keeps no state of its own for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://loyalty.rewards.example/privacy-policy"));
                startActivity(browserIntent);
            }
        });

        listViewNotifications = findViewById(R.id.listNotifications);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here means a response arriving while the screen is hidden is never delivered.
        // Returning to the screen does not resend the request, since it is only made in onCreate.
        NetworkSingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG, "API error: " + error.getMessage());
        Snackbar.make(findViewById(R.id.layoutSettingsActivity), R.string.error_try_again, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(Object response) {
        CustomerResponse customerResponse = (CustomerResponse) response;

        if (customerResponse.getStatus() == 1) {
            Log.d(TAG, "Success");
            Customer customer = customerResponse.getData();

            SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_prefs_file), Context.MODE_PRIVATE).edit();
            // The flag is true when the email is null or empty and false otherwise. apply writes
            // in the background, because nothing here reads the value back.
            editor.putBoolean(getString(R.string.shared_prefs_customer_email_prompt), (customer.getEmail() == null || customer.getEmail().isEmpty()) ? true : false);
            editor.apply();

            // Each successful response builds a new adapter from the customer's businesses and the
            // customer id, replacing any earlier one.
            NotificationAdapter notificationAdapter = new NotificationAdapter(customer.getBusinesses(), this, this, super.getCustomerId());
            listViewNotifications.setAdapter(notificationAdapter);
            notificationAdapter.notifyDataSetChanged();
        } else {
            // For any status other than 1, the server's message is shown and the list keeps
            // whatever adapter it had, which is none on first load.
            Snackbar.make(findViewById(R.id.layoutSettingsActivity), customerResponse.getMessage(), Snackbar.LENGTH_LONG).show();
        }
    }

}
