/*
 * Shows a banner ad from the Google Mobile Ads SDK inside this fragment's layout, with a close
 * button that hides the whole fragment view. The SDK is initialized with an empty completion
 * listener, and the ad request is sent straight after without waiting for that callback. The close
 * button is made visible only once an ad has loaded.
 */
package com.example.beats.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.example.beats.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class FacebookAdsFragment extends Fragment {
    private AdView adMobView;
    private ImageButton btnCloseAdd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_facebook_ads, container, false);


        adMobView = view.findViewById(R.id.adView_fragment);
        btnCloseAdd = view.findViewById(R.id.cancel_add);

        // Hides the fragment's root view rather than removing the fragment, so it stays attached
        // and keeps its AdView.
        btnCloseAdd.setOnClickListener(v -> view.setVisibility(View.GONE));

        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView.loadAd(adRequest);
        adMobView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Until an ad arrives, the close button keeps the visibility the layout gives it,
                // so it cannot be shown over an empty slot.
                btnCloseAdd.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }
}
