// Stand-in for the Google Mobile Ads SDK (not rebuilt here): it serves no ads, every load
// answers no fill.
package com.google.android.gms.ads;

/**
 * An ad request, made with {@link Builder}. It carries nothing: the stand-in answers every
 * request with {@link #ERROR_CODE_NO_FILL}.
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
