/*
 * Shows one product page from a Tag that arrives as JSON in the fragment's arguments under the
 * "tag" key. onCreateView parses it with Gson, then fills a title label, a description label and a
 * network image from the tag's page. The image is fetched through the image loader held by
 * NetworkSingleton. When there are no arguments, the inflated layout is returned with nothing
 * filled in.
 */
package com.jpa.touchperks;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.jpa.touchperks.client.service.NetworkSingleton;
import com.jpa.touchperks.model.Tag;

import touchperks.jda.com.tapperks.R;

public class ProductFragment extends Fragment {
    private static final String TAG = ProductFragment.class.getSimpleName();
    /**
     * Key read from the argument Bundle to find the Tag's JSON text.
     */
    private static final String PARAMETER_TAG = "tag";

    private Tag tag;

    public ProductFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnValue = inflater.inflate(R.layout.fragment_product, container, false);
        if (getArguments() != null) {
            // The tag is parsed again on every view creation, so the field always reflects the
            // current arguments.
            tag = new Gson().fromJson(getArguments().getString(PARAMETER_TAG), Tag.class);
            Log.d(TAG, "Retrieving tag " + tag.toString());

            TextView lblProductTitle = returnValue.findViewById(R.id.lblProductTitle);
            lblProductTitle.setText(tag.getPage().getTitle());

            TextView lblProductDescription = returnValue.findViewById(R.id.lblProductDescription);
            lblProductDescription.setText(tag.getPage().getDescription());

            final NetworkImageView imgProduct = returnValue.findViewById(R.id.imgProduct);
            // NetworkImageView starts the download itself once it has a URL and a loader; the
            // singleton is obtained with the application context rather than the activity.
            imgProduct.setImageUrl(tag.getPage().getImageURL(), NetworkSingleton.getInstance(getActivity().getApplicationContext()).getImageLoader());
        }

        return returnValue;
    }
}
