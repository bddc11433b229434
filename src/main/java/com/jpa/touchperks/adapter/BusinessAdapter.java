package com.jpa.touchperks.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jpa.touchperks.client.service.NetworkSingleton;
import com.jpa.touchperks.model.Business;

import java.util.ArrayList;

import touchperks.jda.com.tapperks.R;

/**
 * ArrayAdapter uses the passed list directly as its backing data, so list changes appear after
 * notifyDataSetChanged().
 */
public class BusinessAdapter extends ArrayAdapter<Business> {

    private static final String TAG = BusinessAdapter.class.getSimpleName();
    private final ArrayList<Business> dataSet;
    private final Context mContext;

    private static class ViewHolder {
        TextView txtBusinessName;
        TextView txtBusinessAddress;
        TextView txtBusinessDisplayText;
        NetworkImageView imgBusinessLogo;
    }

    public BusinessAdapter(ArrayList<Business> data, Context context) {
        super(context, R.layout.business_row_item, data);
        Log.d(TAG, "Initializing BusinessAdapter...");
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder; // view lookup cache stored in tag
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating with a null parent means the row root's layout_ attributes are not
            // applied.
            convertView = inflater.inflate(R.layout.business_row_item, null);
            viewHolder.txtBusinessName = convertView.findViewById(R.id.txtBusinessName);
            viewHolder.txtBusinessAddress = convertView.findViewById(R.id.txtBusinessAddress);
            viewHolder.txtBusinessDisplayText = convertView.findViewById(R.id.txtBusinessDisplayText);
            viewHolder.imgBusinessLogo = convertView.findViewById(R.id.imgBusinessLogo);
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
            viewHolder.txtBusinessAddress.setText(business.getAddress());
            viewHolder.txtBusinessDisplayText.setText(business.getDisplayText());
            String imgUrl = business.getImageUrl();
            // The application context is passed so the shared NetworkSingleton is not handed this
            // adapter's context.
            viewHolder.imgBusinessLogo.setImageUrl(imgUrl, NetworkSingleton.getInstance(mContext.getApplicationContext()).getImageLoader());
        }
        // Return the completed view to render on screen
        return convertView;
    }

}
