// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads): a request
// is only the time it was built (field a), which BaseAdView's state keeps on load. Nothing is fetched.
package com.google.android.gms.ads;

public class AdRequest {

    public final long a;

    private AdRequest(long buildTime) {
        a = buildTime;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(System.currentTimeMillis());
        }
    }
}
