package com.jpa.touchperks.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jpa.touchperks.model.Loyalty;
import com.jpa.touchperks.model.Reward;

import java.util.ArrayList;

import touchperks.jda.com.tapperks.R;

/**
 * Lists punch card rewards, each with its points value and reward text.
 */
public class PunchCardRewardsAdapter extends ArrayAdapter<Reward>{

    private static final String TAG = PunchCardRewardsAdapter.class.getSimpleName();
    private final ArrayList<Reward> dataSet;
    private final Context mContext;
    private Loyalty selectedLoyalty;

    private static class ViewHolder {
        TextView txtPunchCardNextRewardPoints;
        TextView txtPunchCardNextReward;
    }

    public PunchCardRewardsAdapter(ArrayList<Reward> data, Context context) {
        super(context, R.layout.punch_card_reward_row_item, data);
        Log.d(TAG, "Initializing PunchCardRewardsAdapter...");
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
            convertView = inflater.inflate(R.layout.punch_card_reward_row_item, null);
            viewHolder.txtPunchCardNextRewardPoints = convertView.findViewById(R.id.txtPunchCardNextRewardPoints);
            viewHolder.txtPunchCardNextReward = convertView.findViewById(R.id.txtPunchCardNextReward);
            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Get the data item from this position
        Reward reward = getItem(position);
        // Use ViewHolder to populate data into the template view using the data object
        if (reward != null) {
            // String.valueOf keeps setText from treating a number as a string resource ID.
            viewHolder.txtPunchCardNextRewardPoints.setText(String.valueOf(reward.getPoints()));
            viewHolder.txtPunchCardNextReward.setText(reward.getReward());
        }
        // Return the completed view to render on screen
        return convertView;
    }

}
