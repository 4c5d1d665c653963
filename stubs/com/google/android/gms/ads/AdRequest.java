// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads): a request
// is only the time it was built (field buildTime), which BaseAdView's state keeps on load. Nothing is fetched.
package com.google.android.gms.ads;

public class AdRequest {

    public final long buildTime;

    private AdRequest(long buildTime) {
        this.buildTime = buildTime;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(System.currentTimeMillis());
        }
    }
}
