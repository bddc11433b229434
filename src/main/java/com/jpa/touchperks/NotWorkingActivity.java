/*
 * Lets the user type a code, sends it for fallback verification, and opens the tag screen with it
 * when it is accepted. A button press hides the keyboard and checks that the field is not empty.
 * It then posts the code to /fallbackverify and swaps the button for a progress bar; the success
 * or error reply swaps them back. A status of 1 launches TagActivity with the code as tag_id and a
 * fallback marker, and any other reply shows the server's message.
 */
package com.jpa.touchperks;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.jpa.touchperks.client.service.NetworkSingleton;
import com.jpa.touchperks.client.service.request.GsonRequest;
import com.jpa.touchperks.client.service.response.TagResponse;

import java.util.HashMap;
import java.util.Map;

import touchperks.jda.com.tapperks.R;

/**
 * Uses the inherited getCustomerId and hideKeyboard, and receives its own Volley replies.
 */
public class NotWorkingActivity extends MainActivity implements Response.Listener, Response.ErrorListener {
    private EditText edtNotWorkingCode;
    private static final String TAG = NotWorkingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        setContentView(R.layout.activity_not_working);

        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.logo_white);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edtNotWorkingCode = findViewById(R.id.edtNotWorkingCode);

        //Add click listeners
        findViewById(R.id.btnManualTag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                validateTag();
            }
        });
    }

    /**
     * Validate and process the not working code
     */
    private void validateTag() {
        //Hide the keyboard
        hideKeyboard();
        if (validateCode()) {
            final Map<String, String> params = new HashMap<>();
            // The code is sent exactly as typed, without trimming, so a code made only of spaces
            // passes validateCode and is posted.
            params.put("code", edtNotWorkingCode.getText().toString());
            GsonRequest<TagResponse> request =
                    new GsonRequest<>(
                            Request.Method.POST,
                            "/fallbackverify",
                            TagResponse.class,
                            params,
                            this,
                            this,
                            getCustomerId());
            request.setTag(TAG);
            //Show loader
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            // Hiding the button while the request is pending prevents a second submit; both
            // listeners restore it.
            findViewById(R.id.btnManualTag).setVisibility(View.GONE);
            NetworkSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
        }
    }

    /**
     * Validate the not working code
     *
     * @return true if valid
     */
    private boolean validateCode() {
        boolean valid = true;
        // A null text and an empty string both count as missing; the snackbar explains why, and
        // nothing is sent.
        if (edtNotWorkingCode.getText() == null || edtNotWorkingCode.getText().toString().length() == 0) {
            Snackbar.make(findViewById(R.id.layoutNotWorkingActivity), getString(R.string.not_working_required_code), Snackbar.LENGTH_LONG).show();
            valid = false;
        }

        return valid;
    }

    //Api error listener
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.e(TAG, "API error: " + volleyError.getMessage());
        Snackbar.make(findViewById(R.id.layoutNotWorkingActivity), R.string.error_try_again, Snackbar.LENGTH_LONG).show();
        //Hide loader
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        // Restores the button so the user can correct the code and retry.
        findViewById(R.id.btnManualTag).setVisibility(View.VISIBLE);
    }

    //Api success listener
    @Override
    public void onResponse(Object o) {
        Log.d(TAG, "onResponse");
        TagResponse tagResponse = (TagResponse) o;
        //Hide loader
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.btnManualTag).setVisibility(View.VISIBLE);
        // Status 1 means the code was accepted; the loader was already reset above for both
        // outcomes.
        if (tagResponse.getStatus() == 1) {
            //Launch the tag activity
            Intent tagIntent = new Intent(this, TagActivity.class);
            final Bundle bundle = new Bundle();
            // TagActivity gets the typed code in the tag_id extra, with the fallback extra set to
            // "1".
            bundle.putString("tag_id", edtNotWorkingCode.getText().toString());
            bundle.putString("fallback", "1");
            tagIntent.putExtras(bundle);
            startActivity(tagIntent);
        } else {
            // For any other status the user stays on this screen with the code still in the field.
            Log.d(TAG, "Error onResponse " + tagResponse.getMessage());
            Snackbar.make(findViewById(R.id.layoutNotWorkingActivity), tagResponse.getMessage(), Snackbar.LENGTH_LONG).show();
        }
    }
}
