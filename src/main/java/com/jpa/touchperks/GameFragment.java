/*
 * Runs the spin-the-wheel game for a tag passed in as JSON: a button posts the tag's game to
 * /spin, and the server's answer, not a touch, decides the outcome. The answer is stored in game
 * and starts a rotation, and onStopRotation keeps nudging the wheel until its selected label
 * matches the win or lose text before displayResults updates the screen. A win shows a button that
 * opens PerkActivity with the reward and closes the host activity. Requests carry the fragment's
 * TAG so onDestroy can cancel them.
 */
package com.jpa.touchperks;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jpa.touchperks.client.service.NetworkSingleton;
import com.jpa.touchperks.client.service.request.GsonRequest;
import com.jpa.touchperks.client.service.response.GameResponse;
import com.jpa.touchperks.model.Game;
import com.jpa.touchperks.model.Tag;
import com.teslacode.spinningwheel.SpinningWheelView;

import java.util.HashMap;
import java.util.Map;

import touchperks.jda.com.tapperks.R;

public class GameFragment extends Fragment implements SpinningWheelView.OnRotationListener, Response.Listener, Response.ErrorListener {

    private static final String TAG = GameFragment.class.getSimpleName();

    /**
     * Argument key that holds the Tag as a JSON string.
     */
    private static final String PARAMETER_TAG = "tag";

    private TextView gameResults;
    private Button btnSpinWheel;
    private Button btnMyPerks;
    private SpinningWheelView wheelView;
    private TextView youWin;
    /**
     * Stays null until a /spin answer with status 1 arrives; displayResults treats null as a loss.
     */
    private Game game;
    private Tag tag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_game, container, false);
        // Without arguments no view is looked up or wired, so the layout appears but its buttons
        // do nothing.
        if(getArguments() != null) {
            tag = new Gson().fromJson(getArguments().getString(PARAMETER_TAG), Tag.class);
            Log.d(TAG, "Retrieving tag " + tag.toString());
            gameResults = view.findViewById(R.id.lblGameResults);
            youWin = view.findViewById(R.id.lbl_game_you_win);
            wheelView = view.findViewById(R.id.wheel);
            // Disabled so the user cannot spin it by hand; only the rotate calls made in the
            // callbacks turn it.
            wheelView.setEnabled(false);
            wheelView.setOnRotationListener(this);
            btnSpinWheel = view.findViewById(R.id.btnGameSpin);
            btnSpinWheel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchGameResult();
                }
            });
            btnMyPerks = view.findViewById(R.id.btnMyPerks);
            btnMyPerks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToMyPerks();
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Clears the listener so a rotation still running cannot call back into a destroyed
        // fragment.
        wheelView.setOnRotationListener(null);
        // A spin answer that comes after the screen has gone is not delivered.
        NetworkSingleton.getInstance(getActivity().getApplicationContext()).cancelPendingRequests(TAG);
        super.onDestroy();
    }

    @Override
    public void onRotation() {
        // Do nothing
    }

    @Override
    public void onStopRotation(Object winner) {
        String result = getString((game.isWon())?R.string.result_win:R.string.result_lose);
        if(game != null) {
            // Compared case-insensitively with the result text; on a mismatch a short extra
            // rotation follows, and its stop calls this method again, repeating until the wheel
            // rests on the matching label.
            if(!wheelView.getSelectedItem().toString().equalsIgnoreCase(result)) {
                wheelView.rotate(6f, 200, 50);
            } else {
                displayResults();
            }
        } else {
            displayResults();
        }
    }

    private void displayResults() {
        // Disabled in both branches, so the game is played once per screen.
        btnSpinWheel.setEnabled(false);
        if(game != null && game.isWon()) {
            gameResults.setText(game.getReward());
            btnSpinWheel.setVisibility(View.GONE);
            youWin.setVisibility(View.VISIBLE);
            // Slides the wheel down by its own height while fading it out over 3000 ms.
            wheelView.animate().setDuration(3000).translationY(wheelView.getHeight()).alpha(0).setListener(null);
            btnMyPerks.setVisibility(View.VISIBLE);
        } else {
            // On a loss the spin button stays visible but disabled and shows the lose label.
            btnSpinWheel.setText(getString(R.string.lbl_result_lose));
            gameResults.setText(R.string.lbl_result_loss_message);
        }
    }

    private void goToMyPerks() {
        if(game != null) {
            Intent i = new Intent(getActivity().getApplicationContext(), PerkActivity.class);
            Gson gson = new Gson();
            Bundle extras = new Bundle();
            // The reward travels as JSON under "reward"; finishing the host activity means Back
            // does not return to the spent game.
            extras.putString("reward", gson.toJson(game.getRewardWon()));
            i.putExtras(extras);
            startActivity(i);
            getActivity().finish();
        }
    }

    private void fetchGameResult() {
        Map<String, String> parameters = new HashMap<>();
        // Needs tag and its game to be set; the fallback value is sent in its string form, such as
        // "true".
        parameters.put("tag_id", tag.getGame().getTagId());
        parameters.put("fallback", String.valueOf(tag.getFallback()));
        GsonRequest<GameResponse> gsonRequest = new GsonRequest<>(Request.Method.POST, "/spin", GameResponse.class, parameters, this, this, ((MainActivity) getActivity()).getCustomerId());
        gsonRequest.setTag(TAG);

        NetworkSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(gsonRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // An error leaves game null, so the screen shows the loss message without any spin.
        displayResults();
        Log.e(TAG, "API error: " + error.getMessage());
    }

    @Override
    public void onResponse(Object response) {
        Log.d(TAG, "onResponse");
        GameResponse gameResponse = (GameResponse) response;
        // Status 1 is the only value treated as a usable result; any other status skips the spin
        // and shows the loss screen.
        if(gameResponse.getStatus() == 1) {
            game = gameResponse.getData();
            if(game.isWon()) {
                // A win spins for 3200 ms and a loss for 4000 ms, both with the same 10f and 50
                // arguments, before onStopRotation checks the landing label.
                wheelView.rotate(10f, 3200, 50);
            } else {
                wheelView.rotate(10f, 4000, 50);
            }
        } else {
            displayResults();
        }
    }
}
