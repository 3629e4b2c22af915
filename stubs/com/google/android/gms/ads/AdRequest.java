// Stand-in for the Google Mobile Ads SDK (not rebuilt here): every load fills, on the main
// looper, with a plain placeholder ad.
package com.google.android.gms.ads;

/**
 * An ad request, made with {@link Builder}. It carries nothing: the stand-in fills every request.
 * {@link #ERROR_CODE_NO_FILL} is the code the app names in its failure message.
 */
public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
