/*
 * Shows an AdSense ad in the activity's ad view unless the full version is unlocked. When
 * Config.isFull is true the view is hidden; otherwise it is made visible and given a spec built
 * from the constant client, company, app and channel values.
 */
package com.valletix.android;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import java.util.Random;

public class AdController
{
    public static final String APP_NAME = "Contacts Group";
    public static final String CHANNEL_ID = "YOUR_ADSENSE_CHANNEL_ID";
    public static final String CLIENT_ID = "YOUR_ADSENSE_CLIENT_ID";
    public static final String COMPANY_NAME = "Sample Company";
    public static final String[] KEYWORDS = {"contact,phonebook","group"};
    
    private static final Random random = new Random();
    /**
     * topOrBottom is true if the ad should expand to be below the view, false to
     * expand to be above the ad view.
     */
    public static void initAdArea(Activity activity, boolean topOrBottom)
    {
        GoogleAdView adView = (GoogleAdView) activity.findViewById(R.id.ad);
        // Layouts without an R.id.ad view are left untouched.
        if (adView != null)
        {
            if(Config.isFull(activity))
            {
                adView.setVisibility(View.GONE);
            }
            else
            {
                adView.setVisibility(View.VISIBLE);
                
                AdSenseSpec adSenseSpec = new AdSenseSpec(CLIENT_ID).setCompanyName(COMPANY_NAME)
                        .setAppName(APP_NAME).setAdType(AdSenseSpec.AdType.TEXT_IMAGE).setChannel(CHANNEL_ID)
                        .setExpandDirection(topOrBottom?AdSenseSpec.ExpandDirection.BOTTOM:AdSenseSpec.ExpandDirection.TOP);
                
                // Test ads are turned off, so live ads are requested.
                adSenseSpec.setAdTestEnabled(false);
                
                // The ad reloads every 180 seconds, which is three minutes.
                adView.setAutoRefreshSeconds(180);
                adView.showAds(adSenseSpec);
            }
        }
    }
}
