/*
 * Shows a form asking for a birthday or, when created with the anniversary flag, an anniversary
 * date, and posts it to the server's /customer endpoint for the current customer. The flag travels
 * in the fragment arguments from newInstance to onCreateView, which uses it to pick the title and
 * later the request key. The host must implement OnBirthdayListener, which is checked on attach,
 * and must be a MainActivity to supply the customer id. A server answer, a server error and the No
 * Thanks button all end the same way, by calling the listener to move on.
 */
package com.jpa.touchperks;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.jpa.touchperks.client.service.NetworkSingleton;
import com.jpa.touchperks.client.service.request.GsonRequest;
import com.jpa.touchperks.client.service.response.CustomerResponse;

import java.util.HashMap;
import java.util.Map;

import touchperks.jda.com.tapperks.R;

/**
 * Acts as its own Volley success and error listener, so both callbacks below receive this
 * fragment's /customer answer.
 */
public class BirthdayFragment extends Fragment implements Response.Listener, Response.ErrorListener {

    private static final String TAG = BirthdayFragment.class.getSimpleName();

    private boolean isAnniversary;
    private EditText edtBirthday;

    /**
     * Set from the host on attach; goToTag skips the call while it is null.
     */
    private OnBirthdayListener listener;

    public interface OnBirthdayListener {
        void onBirthdaySubmit();
    }

    /**
     * Stores the flag under "isAnniversary" in the arguments, which onCreateView reads back;
     * newInstance(true) gives the anniversary title and the "anniversary" request key.
     */
    public static BirthdayFragment newInstance(boolean anniversary) {
        Bundle args = new Bundle();
        args.putBoolean("isAnniversary", anniversary);
        BirthdayFragment fragment = new BirthdayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_birthday, container, false);
        isAnniversary = getArguments().getBoolean("isAnniversary");
        edtBirthday = view.findViewById(R.id.edtBirthday);
        TextView lblMessage = view.findViewById(R.id.lblBirthdayTitle);
        lblMessage.setText((isAnniversary)?R.string.lbl_anniversary_title:R.string.lbl_birthday_title);
        Button btnSubmit = view.findViewById(R.id.btnBirthdaySubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitBirthdate();
            }
        });
        Button btnNoThanks = view.findViewById(R.id.btnBirthdayNoThanks);
        btnNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToTag();
            }
        });
        return view;
    }

    private void submitBirthdate() {
        if(validateBirthdayFormat()) {
            // Call the server to store the birthday
            Map<String, String> parameters = new HashMap<>();
            parameters.put((isAnniversary)?"anniversary":"dob", edtBirthday.getText().toString());
            // The date goes under "dob" or "anniversary"; the cast needs the host to be a
            // MainActivity for the customer id, and the TAG lets the queue cancel the request by
            // that tag.
            GsonRequest<CustomerResponse> gsonRequest = new GsonRequest<>(Request.Method.POST, "/customer", CustomerResponse.class, parameters, this, this, ((MainActivity) getActivity()).getCustomerId());
            gsonRequest.setTag(TAG);
            NetworkSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(gsonRequest);
        } else {
            // Invalid input sends nothing and keeps the user on this screen; the snackbar anchors
            // to a view that must exist in the host's layout.
            Snackbar.make(getActivity().findViewById(R.id.layoutTagActivity), getString(R.string.snackbar_format_birthday), Snackbar.LENGTH_LONG).show();
        }
    }

    private boolean validateBirthdayFormat() {
        // Accepts only two digits, slash, two digits, slash, four digits: "07/14/1990" passes,
        // while "7/14/1990" and empty text fail. The digits are not range-checked, so the server
        // receives whatever numbers were typed.
        return !(edtBirthday.getText() == null || edtBirthday.getText().length() <= 0) && edtBirthday.getText().toString().matches("\\d{2}/\\d{2}/\\d{4}");
    }

    private void goToTag() {
        if(listener != null) {
            listener.onBirthdaySubmit();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach activity");
        // Above API 22 this returns early and leaves the listener check to the Context overload;
        // on older versions this overload does the check.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        if(activity instanceof OnBirthdayListener) {
            listener = (OnBirthdayListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach context");
        if(context instanceof OnBirthdayListener) {
            listener = (OnBirthdayListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBirthdayListener");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed save is only logged, and the flow continues as if it had succeeded.
        Log.e(TAG, "API error: " + error.getMessage());
        goToTag();
    }

    @Override
    public void onResponse(Object response) {
        Log.d(TAG, "onResponse");
        goToTag();
    }
}
