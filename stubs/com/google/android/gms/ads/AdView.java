// Stand-in for Google Mobile Ads' AdView (com.google.android.gms:play-services-ads), the banner;
// all of it is BaseAdView's (see there). Nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
