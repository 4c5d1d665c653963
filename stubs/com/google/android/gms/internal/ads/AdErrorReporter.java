// Stand-in for the Google Mobile Ads SDK's internal error reporter (com.google.android.gms.internal.ads,
// play-services-ads): forContext(context).report(throwable, tag) logs the throwable under the tag. Nothing is sent.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public class AdErrorReporter {

    public static AdErrorReporter forContext(Context context) {
        return new AdErrorReporter();
    }

    public void report(Throwable throwable, String tag) {
        Log.w("Ads", tag, throwable);
    }
}
