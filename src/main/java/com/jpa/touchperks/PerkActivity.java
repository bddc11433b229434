/*
 * Shows one reward, passed in as JSON, lets the customer redeem it, and then counts down five
 * minutes on screen. The redeem button opens a confirmation dialog that also asks for an email
 * when a stored preference flag says none is on file. A valid email is posted to /customer, and
 * confirming sends the reward id to /redeem. Only a status-1 reply to that redeem call switches
 * the buttons and starts the countdown, which onDestroy cancels. Redeem later goes back to the
 * previous screen, and Finish closes this one.
 */
package com.jpa.touchperks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.jpa.touchperks.client.service.NetworkSingleton;
import com.jpa.touchperks.client.service.request.GsonRequest;
import com.jpa.touchperks.client.service.response.CustomerResponse;
import com.jpa.touchperks.model.Reward;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import touchperks.jda.com.tapperks.R;

public class PerkActivity extends MainActivity implements Response.Listener, Response.ErrorListener {
    /**
     * Intent extra key for the reward, serialized as a JSON string and read with Gson in onCreate.
     */
    public static final String PARAMETER_REWARD = "reward";
    private static final String TAG = PerkActivity.class.getSimpleName();
    private Reward reward;
    private Button btnRedeem;
    private Button btnRedeemLater;
    private Button btnFinish;
    private TextView txtPerkTimer;
    private TextView lblPerkInstructions;
    /**
     * Created only by startTimer after a successful redemption, so it stays null until then, which
     * onDestroy checks for.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perk);

        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.logo_white);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Bundle bundle = getIntent().getExtras();

        // Views and listeners are set up only when extras exist; without them reward and the
        // button fields stay null.
        if (bundle != null) {
            // Deserializes the JSON under PARAMETER_REWARD into a Reward, and every field shown
            // below is read from it.
            reward = new Gson().fromJson(getIntent().getExtras().getString(PARAMETER_REWARD), Reward.class);
            //Reward Details
            Log.d(TAG, "Retrieving reward " + reward.toString());
            ((TextView)findViewById(R.id.txtBusinessName)).setText(reward.getBusinessName());
            ((TextView)findViewById(R.id.txtBusinessPhone)).setText(reward.getBusinessPhone());
            ((TextView)findViewById(R.id.txtBusinessAddress)).setText(reward.getBusinessAddress());
            ((TextView)findViewById(R.id.txtPerkReward)).setText(reward.getReward());
            txtPerkTimer = findViewById(R.id.txtPerkTimer);
            lblPerkInstructions = findViewById(R.id.lblPerkInstructions);

            //Logo
            NetworkImageView imgBusinessLogo = findViewById(R.id.imgBusinessLogo);
            //Load Business Logo
            imgBusinessLogo.setImageUrl(reward.getBusinessLogo(), NetworkSingleton.getInstance(this).getImageLoader());

            //Redeem reward
            btnRedeem = findViewById(R.id.btnPerkRedeem);
            // Builds a new dialog on each press; the email field is inflated every time but added
            // to the dialog only when the prompt flag is set.
            btnRedeem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Inflate edit text view
                    final View editTextView = View.inflate(PerkActivity.this, R.layout.view_edit_text, null);
                    final EditText editText = editTextView.findViewById(R.id.editTextEmail);

                    //Set confirmation dialog
                    AlertDialog.Builder builderConfirmRedeem = new AlertDialog.Builder(PerkActivity.this, R.style.AlertDialog);
                    builderConfirmRedeem.setMessage(getString(R.string.dialog_redeem_message, reward.getReward(), reward.getBusinessName()))
                            .setTitle(R.string.dialog_redeem_title);

                    //Set positive/negative buttons
                    builderConfirmRedeem.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // When the field was not added to the dialog its text is empty, so
                            // confirming goes straight to redemption.
                            String emailEntry = editText.getText().toString();
                            boolean valid = Patterns.EMAIL_ADDRESS.matcher(emailEntry).matches();

                            //Set customer email
                            if (!valid && !emailEntry.isEmpty()) {
                                Snackbar.make(findViewById(R.id.layoutPerkActivity), R.string.register_validate_email, Snackbar.LENGTH_LONG).show();
                            } else {
                                if (valid) {
                                    // Only a valid address is posted to /customer.
                                    final Map<String, String> params = new HashMap();
                                    params.put("email", emailEntry);
                                    Response.Listener listener = new Response.Listener() {
                                        @Override
                                        public void onResponse(Object o) {
                                            // Clears the prompt flag on a successful reply,
                                            // without checking its status, so later dialogs no
                                            // longer show the email field.
                                            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.shared_prefs_file), Context.MODE_PRIVATE);
                                            sharedPref.edit().putBoolean(getString(R.string.shared_prefs_customer_email_prompt), false).apply();
                                        }
                                    };
                                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                                        public void onErrorResponse(VolleyError volleyError) {
                                            Log.e(TAG, "API error: " + volleyError.getMessage());
                                        }
                                    };
                                    GsonRequest<CustomerResponse> request =
                                            new GsonRequest<>(
                                                    Request.Method.POST,
                                                    "/customer",
                                                    CustomerResponse.class,
                                                    params,
                                                    listener,
                                                    errorListener,
                                                    getCustomerId());
                                    // redeemPerk is queued right after this request without
                                    // waiting for its reply, so the two requests can finish in
                                    // either order.
                                    NetworkSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
                                }

                                //Redeem perk, the timer starts once the server has redeemed it
                                redeemPerk();
                            }
                        }
                    });
                    //Show input to enter email if not set
                    SharedPreferences sharedPref = getSharedPreferences(getString(R.string.shared_prefs_file), Context.MODE_PRIVATE);
                    // The default of false hides the field when the flag has never been written,
                    // for instance before HomeActivityFragment has loaded the customer.
                    if (sharedPref.getBoolean(getString(R.string.shared_prefs_customer_email_prompt), false)) {
                        builderConfirmRedeem.setView(editTextView);
                    }
                    builderConfirmRedeem.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Nothing to do
                        }
                    });
                    //Show the dialog
                    builderConfirmRedeem.create().show();
                }
            });
            btnRedeemLater = findViewById(R.id.btnPerkRedeemLater);
            btnRedeemLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaves the reward unredeemed and goes back through the parent class's
                    // onBackPressed.
                    PerkActivity.super.onBackPressed();
                }
            });

            btnFinish = findViewById(R.id.btnPerkFinish);
            btnFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PerkActivity.this.finish();
                }
            });
        }
    }

    /**
     * Start the visual redeemed timer and show new controls
     */
    private void startTimer() {
        //Switch out the buttons and text controls
        btnRedeem.setEnabled(false);
        // INVISIBLE rather than GONE keeps the space the buttons took up while Finish takes their
        // place.
        btnRedeem.setVisibility(View.INVISIBLE);
        btnRedeemLater.setVisibility(View.INVISIBLE);
        btnFinish.setVisibility(View.VISIBLE);
        lblPerkInstructions.setText(R.string.lbl_perks_show_staff_now);

        // Counts down 300000 ms (five minutes), ticking every 1000 ms. Each tick shows whole
        // minutes and the leftover seconds: at 185000 ms that is 3 minutes and 185 - 180 = 5
        // seconds, shown as "03:05 left".
        timer = new CountDownTimer(300000, 1000) {
            public void onTick(long millisUntilFinished) {
                String countDown = String.format("%02d:%02d left",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                );
                txtPerkTimer.setText(countDown);
            }

            public void onFinish() {
                // When the countdown ends, the timer text is replaced by the redeemed label.
                txtPerkTimer.setText(R.string.button_perk_redeemed);
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown belongs to this screen and stops with it.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * API call to redeem the perk
     */
    private void redeemPerk() {
        // Sends the reward id as a string; the request is tagged with this activity's TAG.
        Log.d(TAG, "Redeeming " + reward.getRewardId());
        final Map<String, String> params = new HashMap();
        params.put("reward_id", String.valueOf(reward.getRewardId()));
        GsonRequest<CustomerResponse> request =
                new GsonRequest<>(
                        Request.Method.POST,
                        "/redeem",
                        CustomerResponse.class,
                        params,
                        this,
                        this,
                        getCustomerId());
        request.setTag(TAG);
        NetworkSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    //Api error listener
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The redeem button stays visible after a failure, so the user can try again.
        Log.e(TAG, "API error: " + volleyError.getMessage());
        Snackbar.make(findViewById(R.id.layoutPerkActivity), R.string.error_try_again, Snackbar.LENGTH_LONG).show();
    }

    //Api success listener
    @Override
    public void onResponse(Object o) {
        //Confirm successful redemption
        CustomerResponse customerResponse = (CustomerResponse) o;
        // A status of 1 means the redemption was accepted and starts the timer. Otherwise the
        // server's message is shown.
        if (customerResponse.getStatus() == 1) {
            Log.d(TAG, "Successfully redeemed reward");
            startTimer();
            // Shown after startTimer has already switched the controls.
            Snackbar.make(findViewById(R.id.layoutPerkActivity), R.string.snackbar_perk_redeemed, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(findViewById(R.id.layoutPerkActivity), customerResponse.getMessage(), Snackbar.LENGTH_LONG).show();
        }
    }
}
