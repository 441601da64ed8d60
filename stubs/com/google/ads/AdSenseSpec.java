package com.google.ads;

/**
 * Stand-in for the ad service's request settings (the ad service is not rebuilt here): it only
 * keeps what AdController sets, for the placeholder banner of GoogleAdView.
 */
public class AdSenseSpec {

    public enum AdType { TEXT_IMAGE }

    public enum ExpandDirection { TOP, BOTTOM }

    String appName;

    public AdSenseSpec(String clientId) {
    }

    public AdSenseSpec setCompanyName(String companyName) {
        return this;
    }

    public AdSenseSpec setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public AdSenseSpec setAdType(AdType adType) {
        return this;
    }

    public AdSenseSpec setChannel(String channel) {
        return this;
    }

    public AdSenseSpec setExpandDirection(ExpandDirection direction) {
        return this;
    }

    public AdSenseSpec setAdTestEnabled(boolean enabled) {
        return this;
    }
}
