/*
 * Draws a loyalty punch card from a Tag passed as JSON in the "tag" argument. It makes one circle
 * per point needed for the next reward and marks circles up to the current point count as punched.
 * The circles are laid out five to a row across four rows, with a list of rewards from
 * PunchCardRewardsAdapter below them. When the loyalty data says a reward was earned, the matching
 * reward's point value replaces both the target and the current points before drawing. All of this
 * happens in onCreateView; without arguments the bare layout is returned.
 */
package com.jpa.touchperks;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jpa.touchperks.adapter.PunchCardRewardsAdapter;
import com.jpa.touchperks.customviews.PunchCardView;
import com.jpa.touchperks.model.Reward;
import com.jpa.touchperks.model.Tag;

import touchperks.jda.com.tapperks.R;

public class PunchCardFragment extends Fragment {
    private static final String TAG = PunchCardFragment.class.getSimpleName();
    /**
     * Public, so other classes can use the same key when they build the argument Bundle.
     */
    public static final String PARAMETER_TAG = "tag";

    private ListView listViewPunchCardRewards = null;
    private LinearLayout punchCardCirclesRow1Layout = null;
    private LinearLayout punchCardCirclesRow2Layout = null;
    private LinearLayout punchCardCirclesRow3Layout = null;
    private LinearLayout punchCardCirclesRow4Layout = null;
    private Tag tag;

    private PunchCardRewardsAdapter punchCardRewardsAdapter;

    public PunchCardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View returnValue = inflater.inflate(R.layout.fragment_punch_card, container, false);
        if (getArguments() != null) {
            tag = new Gson().fromJson(getArguments().getString(PARAMETER_TAG), Tag.class);
            Log.d(TAG, "Retrieving tag " + tag.toString());

            if (tag.getLoyalty().getRewardEarned() == true) {
                // The earned reward is found by comparing each reward's text with the loyalty's
                // reward text, and the first match wins. A null rewards list or no match leaves
                // the points as received.
                Reward rewardEarned = null;
                if (tag.getLoyalty().getRewards() != null) {
                    for (Reward reward : tag.getLoyalty().getRewards()) {
                        if (reward.getReward().equals(tag.getLoyalty().getRewardText())) {
                            rewardEarned = reward;
                            break;
                        }
                    }
                }

                if (rewardEarned != null) {
                    // Setting both counts to the reward's points, for example 10 and 10, makes
                    // every circle from 1 to 10 punched in the loop below.
                    tag.getLoyalty().setNextRewardPoints(rewardEarned.getPoints());
                    tag.getLoyalty().setCurrentPoints(rewardEarned.getPoints());
                }
            }

            punchCardCirclesRow1Layout = returnValue.findViewById(R.id.layoutPunchCardCirclesRow1);
            punchCardCirclesRow2Layout = returnValue.findViewById(R.id.layoutPunchCardCirclesRow2);
            punchCardCirclesRow3Layout = returnValue.findViewById(R.id.layoutPunchCardCirclesRow3);
            punchCardCirclesRow4Layout = returnValue.findViewById(R.id.layoutPunchCardCirclesRow4);
            int nextPunchPoints = tag.getLoyalty().getNextRewardPoints();
            int currentPoints = tag.getLoyalty().getCurrentPoints();

            // create the punch card visualization
            int circleSize = Resources.getSystem().getDisplayMetrics().widthPixels / 6;
            // Circle numbers are 1-based and run up to the target. With nextPunchPoints 8 and
            // currentPoints 3, circles 1 to 3 are punched and 4 to 8 are empty. A target of zero
            // draws no circles.
            for (int i = 1; i <= nextPunchPoints; i++) {

                // add the punch card circle
                final PunchCardView punchCardView = new PunchCardView(getActivity().getApplicationContext());
                if (i <= currentPoints) {
                    punchCardView.setPunched(true);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(circleSize, circleSize);
                // The margins are in raw pixels, not density-independent units.
                layoutParams.setMargins(5, 0, 5, 0);

                punchCardView.setLayoutParams(layoutParams);
                punchCardView.setNumber(i);

                // Rows hold circles 1–5, 6–10 and 11–15; every circle from 16 upward goes into the
                // fourth row. With a target of 12, circles 11 and 12 land in row 3 and row 4 stays
                // empty.
                if (i < 6) {
                    punchCardCirclesRow1Layout.addView(punchCardView);
                } else if (i < 11) {
                    punchCardCirclesRow2Layout.addView(punchCardView);
                } else if (i < 16) {
                    punchCardCirclesRow3Layout.addView(punchCardView);
                } else {
                    punchCardCirclesRow4Layout.addView(punchCardView);
                }

            }

            listViewPunchCardRewards = returnValue.findViewById(R.id.listViewPunchCardRewards);
            // The adapter gets the same rewards list that was searched above.
            punchCardRewardsAdapter = new PunchCardRewardsAdapter(tag.getLoyalty().getRewards(), getContext());
            listViewPunchCardRewards.setAdapter(punchCardRewardsAdapter);

        }

        return returnValue;
    }

}
