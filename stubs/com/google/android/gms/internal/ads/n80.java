// Stand-in for the Google Mobile Ads SDK's internal error reporter (com.google.android.gms.internal.ads,
// play-services-ads): c(context).a(throwable, tag) logs the throwable under the tag. Nothing is sent.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public class n80 {

    public static n80 c(Context context) {
        return new n80();
    }

    public void a(Throwable throwable, String tag) {
        Log.w("Ads", tag, throwable);
    }
}
