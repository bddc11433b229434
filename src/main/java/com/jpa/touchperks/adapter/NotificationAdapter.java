package com.jpa.touchperks.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.jpa.touchperks.client.service.NetworkSingleton;
import com.jpa.touchperks.client.service.request.GsonRequest;
import com.jpa.touchperks.client.service.response.CustomerResponse;
import com.jpa.touchperks.model.Business;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import touchperks.jda.com.tapperks.R;

/**
 * One instance serves every row as the switch listener and as the response listener. Responses
 * therefore cannot be told apart by row.
 */
public class NotificationAdapter extends ArrayAdapter<Business>
        implements Switch.OnCheckedChangeListener, Response.Listener, Response.ErrorListener {

    private static final String TAG = NotificationAdapter.class.getSimpleName();
    private final ArrayList<Business> dataSet;
    private final Context mContext;
    /**
     * Used only to find layoutSettingsActivity for snackbars, so the activity must contain that
     * layout.
     */
    private final Activity callingActivity;
    /**
     * Sent with every /notifications request.
     */
    private final String customerId;

    private static class ViewHolder {
        TextView txtBusinessName;
        Switch switchNotification;
    }

    public NotificationAdapter(ArrayList<Business> data, Context context, Activity activity, String customerId) {
        super(context, R.layout.notification_row_item, data);
        Log.d(TAG, "Initializing NotificationAdapter...");
        this.dataSet = data;
        this.mContext = context;
        this.callingActivity = activity;
        this.customerId = customerId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder; // view lookup cache stored in tag
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.notification_row_item, null);
            viewHolder.txtBusinessName = convertView.findViewById(R.id.lblBusinessName);
            viewHolder.switchNotification = convertView.findViewById(R.id.switchNotification);
            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Get the data item from this position
        Business business = getItem(position);
        // Use ViewHolder to populate data into the template view using the data object
        if (business != null) {
            viewHolder.txtBusinessName.setText(business.getName());
            //Detach the listener so a recycled row does not send an update for its previous business
            viewHolder.switchNotification.setOnCheckedChangeListener(null);
            viewHolder.switchNotification.setChecked(business.isNotifications());
            viewHolder.switchNotification.setOnCheckedChangeListener(this);
            //Store the business ID as the tag for the notification, so we can submit that back to the server on check change
            viewHolder.switchNotification.setTag(business.getBusinessId());
        }
        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton switchButton, boolean checked) {
        //Send notify status change to business_id
        Log.d(TAG, "Updating notification for " + switchButton.getTag() + " to " + checked);
        // Keep the business in step, so the row shows the new state when it is drawn again
        for (Business business : dataSet) {
            if (switchButton.getTag().equals(business.getBusinessId())) {
                business.setNotifications(checked);
            }
        }
        Map<String, String> params = new HashMap<>();
        // The status is sent as "1" for on and "0" for off.
        params.put("business_id", switchButton.getTag().toString());
        params.put("status", checked ? "1" : "0");
        GsonRequest<CustomerResponse> gsonRequest = new GsonRequest<>(Request.Method.POST,
                "/notifications", CustomerResponse.class, params, this, this, customerId);
        gsonRequest.setTag(TAG);
        NetworkSingleton.getInstance(mContext.getApplicationContext()).addToRequestQueue(gsonRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG, "API error: " + error.getMessage());
        Snackbar.make(callingActivity.findViewById(R.id.layoutSettingsActivity), R.string.error_try_again, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The confirmation does not name the business, because all rows share this handler.
     */
    @Override
    public void onResponse(Object response) {
        CustomerResponse res = (CustomerResponse) response;
        if (res.getStatus() == 1) {
            Snackbar.make(callingActivity.findViewById(R.id.layoutSettingsActivity), R.string.snackbar_notification_confirmation, Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(callingActivity.findViewById(R.id.layoutSettingsActivity), res.getMessage(), Snackbar.LENGTH_LONG).show();
        }
    }

}
