// Stand-in for the Google Mobile Ads SDK (not rebuilt here): every load fills, on the main
// looper, with a plain placeholder ad.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Entry point of the SDK. The stand-in has no ad network to reach, so there is nothing to set up.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        // Nothing to initialise: the stand-in never contacts a server.
    }
}
