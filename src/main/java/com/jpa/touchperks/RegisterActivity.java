/*
 * Registers a customer in two steps on one screen. The register button's view tag holds the
 * current step, and onClick, onBackPressed and onResponse all branch on whether it reads "step1"
 * or "step2". Step one checks a phone number and an optional email, then POSTs them with the
 * Firebase instance token to "/register". Step two POSTs a confirmation code typed into the same
 * number field to "/registerfinish". Both requests answer through this activity's Volley listener
 * methods. A status of 1 saves the phone number as the customer id in shared preferences, opens
 * HomeActivity and closes this screen; any other status shows the server's message.
 */
package com.jpa.touchperks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jpa.touchperks.client.service.NetworkSingleton;
import com.jpa.touchperks.client.service.request.GsonRequest;
import com.jpa.touchperks.client.service.response.CustomerResponse;

import java.util.HashMap;
import java.util.Map;

import touchperks.jda.com.tapperks.R;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener,
        Response.Listener, Response.ErrorListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * These tag values drive the screen's state and are compared case-insensitively against the
     * buttons' view tags.
     */
    private static final String STEP1 = "step1";
    private static final String STEP2 = "step2";
    private static final String BACK = "back";

    private TextView lblInstructions;
    private EditText edtTextRegisterNumber;
    private EditText edtTextRegisterEmail;
    private Button btnRegister;
    private Button btnBack;
    /**
     * The number is kept from step one, so the step-two request and the saved customer id both use
     * it even after the field is reused for the code.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this instance is not the root of its task, it closes at once so the existing
        // instance in the task is shown instead.
        if ( !isTaskRoot() ) {
            Log.d(TAG, "isTaskRoot() is false.  finish this instance and go to the back stack.  this fixes error on initial launch with HOME button resetting app.");
            finish();
            return;
        }

        setContentView(R.layout.activity_register);

        btnRegister = findViewById(R.id.btnRegisterNumber);
        // The click action is decided by this tag, not by the button label.
        btnRegister.setTag(STEP1);
        btnRegister.setOnClickListener(this);

        btnBack = findViewById(R.id.btnRegisterBack);
        // The back button's tag matches neither step in onClick, so clicking it only hides the
        // keyboard.
        btnBack.setTag(BACK);
        btnBack.setOnClickListener(this);

        edtTextRegisterNumber = findViewById(R.id.edtRegisterNumber);
        edtTextRegisterEmail = findViewById(R.id.edtRegisterEmail);
        lblInstructions = findViewById(R.id.lblRegisterInstructions);
    }

    @Override
    public void onBackPressed() {
        // In step two, back returns the form to step one. In step one it does nothing, because
        // super.onBackPressed is never called, so back never leaves this screen.
        if (btnRegister.getTag().toString().equalsIgnoreCase(STEP2)) {
            resetControls();
        }
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();

        if (v.getTag().toString().equalsIgnoreCase(STEP1)) {
            registerPhoneNumber();
        } else if (v.getTag().toString().equalsIgnoreCase(STEP2)) {
            confirmRegistration();
        }
    }

    /**
     * Restores the step-one label, button text and tag, and empties the number field. The email
     * field keeps its text.
     */
    private void resetControls() {
        lblInstructions.setText(R.string.register_welcome);
        btnRegister.setText(R.string.register_button_continue);
        btnRegister.setTag(STEP1);
        edtTextRegisterNumber.setText(R.string.app_empty_string);
        edtTextRegisterNumber.setHint(R.string.register_number_hint);
    }

    private void registerPhoneNumber() {
        final int phoneLength = edtTextRegisterNumber.getText().toString().length();
        String email = edtTextRegisterEmail.getText().toString();
        // Email is optional: an empty value passes, but a non-empty value must match the
        // platform's email pattern.
        boolean emailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();

        // The phone number is only checked for a length above zero. A non-empty number with an
        // empty or valid email is sent. A non-empty invalid email shows the email message. An
        // empty number with an acceptable email shows the phone message.
        if (phoneLength > 0 && (emailValid ||  email.isEmpty())) {
            phoneNumber = edtTextRegisterNumber.getText().toString();

            Map params = new HashMap();
            params.put("customer_id", phoneNumber);
            // The email key is added only when the email is valid, so an empty email is left out
            // rather than sent blank.
            if (emailValid) {
                params.put("email", email);
            }

            params.put("device_id", FirebaseInstanceId.getInstance().getToken());
            Log.d(TAG, "FirebaseInstanceId token retrieved");

            GsonRequest<CustomerResponse> customerRequest = new GsonRequest<CustomerResponse>(
                    Request.Method.POST,
                    "/register",
                    CustomerResponse.class,
                    params,
                    this,
                    this,
                    phoneNumber
            );

            // The class-name tag lets pending requests be cancelled as a group through
            // NetworkSingleton.
            customerRequest.setTag(TAG);
            NetworkSingleton.getInstance(getApplicationContext()).addToRequestQueue(customerRequest);
        } else if (!emailValid && !email.isEmpty()) {
            Snackbar.make(findViewById(R.id.layoutRegister), R.string.register_validate_email, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(findViewById(R.id.layoutRegister), R.string.register_validate_phone_number, Snackbar.LENGTH_LONG).show();
        }
    }

    private void confirmRegistration() {
        // The code must be at least two characters long; an empty or one-character entry shows the
        // invalid-code message instead.
        if (edtTextRegisterNumber.getText() != null && edtTextRegisterNumber.getText().toString().length() > 1) {
            Map params = new HashMap();
            params.put("code", edtTextRegisterNumber.getText().toString());

            // The request carries the number saved in step one as its last argument, the same
            // value the step-one request used.
            GsonRequest<CustomerResponse> customerRequest = new GsonRequest<CustomerResponse>(
                    Request.Method.POST,
                    "/registerfinish",
                    CustomerResponse.class,
                    params,
                    this,
                    this,
                    phoneNumber
            );

            customerRequest.setTag(TAG);
            NetworkSingleton.getInstance(getApplicationContext()).addToRequestQueue(customerRequest);
        } else {
            Snackbar.make(findViewById(R.id.layoutRegister), R.string.register_invalid_code, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed request only shows a retry message and leaves the button's tag unchanged, so
        // the user can repeat the same step.
        Log.e(TAG, "API error: " + error.getMessage());
        Snackbar.make(findViewById(R.id.layoutRegister), getString(R.string.error_try_again), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(Object response) {
        CustomerResponse customerResponse = (CustomerResponse) response;

        // The step is read from the button tag when the response arrives, not when the request was
        // sent.
        if (btnRegister.getTag().toString().equalsIgnoreCase(STEP1)) {
            if (customerResponse.getStatus() == 1) {
                Log.d(TAG, "Successfully registered customer STEP1");
                // commit writes synchronously, so the customer id is stored before HomeActivity is
                // started.
                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_prefs_file), Context.MODE_PRIVATE).edit();
                editor.putString(getString(R.string.shared_prefs_customer_id), phoneNumber);
                editor.commit();

                startActivity(new Intent(this, HomeActivity.class));
                finish();
            } else {
                Snackbar.make(findViewById(R.id.layoutRegister), customerResponse.getMessage(), Snackbar.LENGTH_LONG).show();
            }
        } else {
            if (customerResponse.getStatus() == 1) {
                Log.d(TAG, "Successfully registered customer STEP2 confirmation");

                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_prefs_file), Context.MODE_PRIVATE).edit();
                editor.putString(getString(R.string.shared_prefs_customer_id), phoneNumber);
                editor.commit();

                startActivity(new Intent(this, HomeActivity.class));
                finish();
            } else {
                Snackbar.make(findViewById(R.id.layoutRegister), customerResponse.getMessage(), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A NullPointerException here is caught and logged. That happens, for example, when no view
     * has focus and getCurrentFocus returns null.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException ex) {
            Log.d(TAG, "Error missing keyboard: " + ex.getMessage());
        }
    }

}
