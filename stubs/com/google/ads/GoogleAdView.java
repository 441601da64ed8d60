package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner view (the ad service is not rebuilt here): showAds shows a
 * plain placeholder banner and fetches nothing.
 */
public class GoogleAdView extends TextView {

    public GoogleAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoRefreshSeconds(int seconds) {
    }

    public void showAds(AdSenseSpec spec) {
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setText("Ad: " + spec.appName);
    }
}
