package com.jpa.touchperks;

import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.jpa.touchperks.client.service.NetworkSingleton;
import com.jpa.touchperks.client.service.request.GsonRequest;
import com.jpa.touchperks.client.service.response.TagResponse;
import com.jpa.touchperks.model.Tag;

import java.util.HashMap;
import java.util.Map;

import touchperks.jda.com.tapperks.R;

/**
 * The main purpose of this class is to process NFC tags that have been scanned.
 */
public class TagActivity extends MainActivity implements Response.Listener, Response.ErrorListener, BirthdayFragment.OnBirthdayListener {

    /**
     * Used both as the log tag and as the Volley request tag, so queued /tag requests can be
     * cancelled by this name.
     */
    private static final String TAG = TagActivity.class.getSimpleName();
    private static final String SAVED_STATE_PAYLOAD = "payload";
    private static final String SAVED_STATE_BACK_BUTTON = "disableBackButton";
    private String payload;
    private String uid = "";
    /**
     * Sent as the "fallback" parameter with every /tag request. It stays "0" unless an intent
     * extra supplies another value.
     */
    private String fallback = "0";
    private Tag tag;
    /**
     * When true, onResume sends the user to HomeActivity and finishes instead of showing this
     * screen again. The value survives recreation through the saved state.
     */
    private boolean disableBackButton = false;
    /**
     * Set only when a tag asks for both birthday and anniversary, so the anniversary prompt
     * follows the birthday prompt exactly once.
     */
    private boolean shouldShowAnniversary = false;

    /**
     * When the Android system already has this activity open it will not call onCreate().  It will call onNewIntent() with the newest
     * intent.  An NDEF discovered intent is processed here.
     *
     * @param intent The new intent that is started for this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // findPayload() reads the activity's intent, so the new tag's intent takes its place.
        setIntent(intent);
        String action = intent.getAction();
        if (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
            // uid starts as the hex form of the tag ID. findPayload() overwrites it when an NDEF
            // payload can be read.
            uid = ByteArrayToHexString(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
            Log.d(TAG, "UID: " + uid);
            // Must run before fetchTag(), which posts the payload field.
            findPayload();
            fetchTag();
        }
    }

    /**
     * When the activity is open this method runs.  A scanned tag is processed only while no payload has been read yet.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // The payload == null check stops the same tag being fetched again each time the activity
        // returns to the foreground. A payload restored from saved state also suppresses this
        // branch.
        if (this.getIntent() != null && this.getIntent().getAction() != null &&
                (this.getIntent().getAction().equals(NfcAdapter.ACTION_TECH_DISCOVERED) ||
                        this.getIntent().getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) &&
                payload == null) {
            uid = ByteArrayToHexString(this.getIntent().getByteArrayExtra(NfcAdapter.EXTRA_ID));
            Log.d(TAG, "UID: " + uid);
            findPayload();
            fetchTag();
        } else if (disableBackButton) {
            Log.d(TAG, "disable back button, go to Home");
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void findPayload() {
        Parcelable[] rawMessages = this.getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // This is null when the intent carries no NDEF messages. payload then keeps its previous
        // value and uid keeps the hex ID.
        if (rawMessages != null) {
            NdefMessage[] messages = new NdefMessage[rawMessages.length];
            for (int i = 0; i < rawMessages.length; i++) {
                messages[i] = (NdefMessage) rawMessages[i];
            }
            // Empty message or record arrays throw inside this block and are swallowed. fetchTag()
            // still runs with whatever payload held before.
            try {
                // Only the first record of the first message is read.
                payload = new String(messages[0].getRecords()[0].getPayload(), "UTF-8");
                // An NFC Forum Text record payload starts with a status byte followed by the
                // language code. For "en" these are 3 leading characters, e.g. 0x02 'e' 'n' '1'
                // '2' '3' '4' becomes "1234".
                if (payload.contains("en"))
                    payload = payload.substring(3); //Not 100% sure why we need to remove this here
                //Assume the payload to be the UID as well
                payload = payload.replace("en", "");
                uid = payload;
                Log.d(TAG, "Found payload: " + payload);
            } catch (Exception e) {
                //Do not allow any error to exit this
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up the layout and toolbar, then loads the tag given in the intent extras.
     *
     * @param savedInstanceState This saves the state of the activity (in case it needs recreated for any reason)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        ////Set starting screen
        setContentView(R.layout.activity_tag);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setLogo(R.drawable.logo_white);
        setSupportActionBar(myToolbar);
        //Show the up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Check to see if coming from typed in 4 digit code (a fallback)
        if (this.getIntent().getExtras() != null && this.getIntent().getExtras().getString("fallback") != null) {
            fallback = this.getIntent().getExtras().getString("fallback", "0");
            payload = this.getIntent().getExtras().getString("tag_id", "0");
            uid = payload;
            Log.d(TAG, "Using 4 digit code: " + payload + " with fallback boolean: " + fallback);
            fetchTag();
        } else if (this.getIntent().getExtras() != null && this.getIntent().getExtras().getString("tag_id") != null) {
            //Coming from a push notification
            Log.d(TAG, "Coming from push notification");
            fallback = this.getIntent().getExtras().getString("fallback", "0");
            payload = this.getIntent().getExtras().getString("tag_id", "0");
            uid = payload;
            fetchTag();
        } else if (getAdminMode()) {
            findPayload();
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("admin_uid_dialog", true);
            bundle.putString("payload", uid);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Saves the state of the activity in case it needs to be recreated for any reason.  The stored information is given in a bundle object.
     *
     * @param savedInstanceState The object to save the information.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onSaveInstanceState");
        // Saving the payload means onResume sees it non-null after recreation and does not fetch
        // again.
        savedInstanceState.putString(SAVED_STATE_PAYLOAD, payload);
        savedInstanceState.putBoolean(SAVED_STATE_BACK_BUTTON, disableBackButton);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Restores the information stored in onSaveInstanceState() to its fields.
     *
     * @param savedInstanceState The bundle where the information is stored.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState");
        payload = savedInstanceState.getString(SAVED_STATE_PAYLOAD);
        disableBackButton = savedInstanceState.getBoolean(SAVED_STATE_BACK_BUTTON);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void loadFragment() {
        Log.d(TAG, "loadFragment " + tag.getType());
        // Reset so a pending anniversary prompt from an earlier tag response cannot carry over.
        shouldShowAnniversary = false;
        if (tag.isDateOfBirthPrompt()) {
            if (tag.isAnniversaryPrompt()) {
                shouldShowAnniversary = true;
            }
            // newInstance(true) is used for the anniversary prompt and false for the birthday
            // prompt, as the branches here show.
            BirthdayFragment birthdayFragment = BirthdayFragment.newInstance(false);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_tag_content, birthdayFragment).commit();
        } else if (tag.isAnniversaryPrompt()) {
            BirthdayFragment birthdayFragment = BirthdayFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_tag_content, birthdayFragment).commit();
        } else {
            loadNextFragment();
        }
    }

    private void loadNextFragment() {
        Log.d(TAG, "loadNextFragment() " + tag.getType());
        hideKeyboard();
        //We need to convert back to JSON so the next fragment can use it
        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        bundle.putString("tag", gson.toJson(tag));
        //Load the individual fragment: 1 punch card, 2 game, 3 product
        if (tag.getType() == 1) {
            PunchCardFragment pcf = new PunchCardFragment();
            pcf.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_tag_content, pcf).commit();
            // The dialog is shown over the punch card fragment. Redeem opens PerkActivity and
            // closes this screen; later leaves the punch card visible.
            if (tag.getLoyalty().getRewardEarned()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
                builder.setMessage(tag.getLoyalty().getRewardText()).setTitle(R.string.lbl_punch_card_perk_earned_title);
                builder.setPositiveButton(R.string.dialog_redeem_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //Perform navigation to perk activity
                        Intent intent = new Intent(getApplicationContext(), PerkActivity.class);
                        Gson gson = new Gson();
                        Bundle bundle = new Bundle();
                        // PerkActivity receives the reward as JSON under the "reward" key, the
                        // same key PerksAdapter uses.
                        bundle.putString("reward", gson.toJson(tag.getLoyalty().getReward()));
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.dialog_redeem_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //User cancelled the dialog
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                Snackbar.make(findViewById(R.id.layoutTagActivity), R.string.lbl_punch_card_received_check_in, Snackbar.LENGTH_LONG).show();
            }
        } else if (tag.getType() == 2) {
            GameFragment gf = new GameFragment();
            gf.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_tag_content, gf).commit();
        } else if (tag.getType() == 3) {
            ProductFragment pf = new ProductFragment();
            pf.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_tag_content, pf).commit();
        }
    }

    //Contact the server for the information of the current payload
    private void fetchTag() {
        Log.d(TAG, "fetchTag()");
        Map<String, String> params = new HashMap<>();
        params.put("tag_id", payload);
        params.put("fallback", fallback);
        GsonRequest<TagResponse> gsonRequest = new GsonRequest<>(Request.Method.POST,
                "/tag", TagResponse.class, params, this, this, getCustomerId());
        gsonRequest.setTag(TAG);
        // Uses a 2.5 s timeout with 0 retries, so the POST is sent at most once. A timeout arrives
        // in onErrorResponse.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkSingleton.getInstance(getApplicationContext()).addToRequestQueue(gsonRequest);
    }

    /**
     * Produces uppercase hex with two characters per byte and no separators, e.g. {0x04, 0xA1}
     * gives "04A1". A null array throws NullPointerException.
     */
    private String ByteArrayToHexString(byte[] inarr) {
        int i, j, in;
        String[] hex = {"0", "1", "2", "3", "4", "5",
                "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
        String out = "";
        for (j = 0; j < inarr.length; ++j) {
            in = inarr[j] & 0xff;
            // The & 0xff above removes sign extension, so byte 0xA1 (-95) becomes 161. Its high
            // nibble 10 gives "A" and its low nibble 1 gives "1".
            i = (in >> 4) & 0x0f;
            out += hex[i];
            i = in & 0x0f;
            out += hex[i];
        }
        return out;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors, including the timeout from the zero-retry policy, ask the user to try again.
        Log.e(TAG, "API error: " + error.getMessage());
        Snackbar.make(findViewById(R.id.layoutTagActivity), R.string.error_try_again, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(Object response) {
        Log.d(TAG, "onResponse");
        // This listener is only registered on GsonRequest<TagResponse>, so the cast holds for
        // responses from fetchTag().
        TagResponse res = (TagResponse) response;
        // Status 1 means success. Any other status shows the server message.
        if (res.getStatus() == 1) {
            tag = res.getData();
            //Type 4 is a business registration
            if (tag.getType() == 4) {
                Intent intent = new Intent(this.getApplicationContext(), HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("business_registered_dialog", true);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                return;
            }
            //Show business information
            TextView txtBusinessName = findViewById(R.id.txtBusinessName);
            txtBusinessName.setText(tag.getLocation().getName());
            TextView txtBusinessPhone = findViewById(R.id.txtBusinessPhone);
            txtBusinessPhone.setText(tag.getLocation().getPhone());
            TextView txtBusinessAddress = findViewById(R.id.txtBusinessAddress);
            txtBusinessAddress.setText(tag.getLocation().getAddress());
            NetworkImageView imgBusinessLogo = findViewById(R.id.imgBusinessLogo);
            imgBusinessLogo.setImageUrl(tag.getLocation().getBusinessLogo(), NetworkSingleton.getInstance(getApplicationContext()).getImageLoader());
            //Only load the fragment when there is no message, otherwise show the message
            if (res.getMessage() != null && res.getMessage().length() == 0) {
                loadFragment();
            }
            if (res.getMessage() != null && res.getMessage().length() > 0) {
                Snackbar.make(findViewById(R.id.layoutTagActivity), res.getMessage(), Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Log.d(TAG, "Error onResponse " + res.getMessage());
            // The uid is appended so the user can see which tag ID failed. The snackbar stays
            // until dismissed.
            Snackbar.make(findViewById(R.id.layoutTagActivity), res.getMessage() + " " + uid, Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    @Override
    public void onBirthdaySubmit() {
        // The flag is cleared first, so the submit after the anniversary prompt goes on to
        // loadNextFragment().
        if (shouldShowAnniversary) {
            shouldShowAnniversary = false;
            BirthdayFragment birthdayFragment = BirthdayFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_tag_content, birthdayFragment).commit();
        } else {
            loadNextFragment();
        }
    }

}
