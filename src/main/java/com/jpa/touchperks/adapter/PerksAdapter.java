package com.jpa.touchperks.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jpa.touchperks.PerkActivity;
import com.jpa.touchperks.model.Reward;

import java.util.ArrayList;

import touchperks.jda.com.tapperks.R;

/**
 * A single click listener serves every redeem button and reads the Reward from the button's tag.
 */
public class PerksAdapter extends ArrayAdapter<Reward> implements View.OnClickListener {

    private static final String TAG = PerksAdapter.class.getSimpleName();
    private final ArrayList<Reward> dataSet;
    private final Context mContext;
    /**
     * Holds only the most recently clicked reward.
     */
    private Reward selectedPerk;

    private static class ViewHolder {
        TextView txtBusinessName;
        TextView txtReward;
        TextView txtRewardDate;
        Button btnRedeem;
    }

    public PerksAdapter(ArrayList<Reward> data, Context context) {
        super(context, R.layout.perk_row_item, data);
        Log.d(TAG, "Initializing PerkAdapter...");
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
            convertView = inflater.inflate(R.layout.perk_row_item, null);
            viewHolder.txtBusinessName = convertView.findViewById(R.id.txtPerkBusinessName);
            viewHolder.txtReward = convertView.findViewById(R.id.txtPerkReward);
            viewHolder.txtRewardDate = convertView.findViewById(R.id.txtPerkDate);
            viewHolder.btnRedeem = convertView.findViewById(R.id.btnPerkRedeem);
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
            viewHolder.txtBusinessName.setText(reward.getBusinessName());
            viewHolder.txtReward.setText(reward.getReward());
            viewHolder.txtRewardDate.setText(reward.getEarnedDate());
            viewHolder.btnRedeem.setTag(reward); //Used when redeem button is clicked
            //If the value is not null it means the reward has been redeemed
            if (reward.getRedeemedDate() != null && reward.getRedeemedDate().length() > 0) {
                viewHolder.btnRedeem.setVisibility(View.INVISIBLE);
                viewHolder.txtRewardDate.setText(getContext().getResources().getString(R.string.lbl_redeemed_on) + " " + reward.getRedeemedDate());
            } else {
                // Visibility is set in both branches because a recycled row may have had its
                // button hidden.
                viewHolder.btnRedeem.setVisibility(View.VISIBLE);
                viewHolder.btnRedeem.setOnClickListener(this);
            }
        }
        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public void onClick(View v) {
        selectedPerk = (Reward) v.getTag();
        Log.d(TAG, "Passing reward to new intent: " + selectedPerk.getRewardId());
        Intent intent = new Intent(mContext, PerkActivity.class);
        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        // PerkActivity expects the reward as JSON under the "reward" key, the same key TagActivity
        // uses.
        bundle.putString("reward", gson.toJson(selectedPerk));
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

}
