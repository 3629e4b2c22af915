package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Banner ads in an ad container, their lifecycle, and what the ad managers share (requests and
 * error messages).
 */
public class AdHelper {
    private static final int RESUME = 0;
    private static final int PAUSE = 1;
    private static final int DESTROY = 2;

    /**
     * Loads a banner into the container when ads are enabled; otherwise reports the failure.
     */
    public static void loadAd(Activity activity, ViewGroup adContainer, NativeAdCallback callback) {
        if (AdConfig.adRelease) {
            loadBanner(activity, adContainer, callback);
        } else {
            AdViewHelper.renderAdIfNeeded(AdProvider.ADM, adContainer, "AD_RELEASE is false", callback);
        }
    }

    /**
     * Loads a smart banner. It goes into the container (first child) once it has loaded, so a
     * failed load leaves the container without an ad view and the failure reaches the callback's
     * onAdFailed, where the screen shows its fallback.
     */
    public static void loadBanner(final Activity activity, final ViewGroup adContainer, final NativeAdCallback callback) {
        if (!AdConfigLoader.isValidId(AdConfig.adMobSmartBannerId)) {
            AdViewHelper.renderAdIfNeeded(AdProvider.ADM, adContainer, "UnitID has not been configured or Invalid", callback);
            return;
        }
        try {
            final AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AdConfig.adMobSmartBannerId);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // A banner that arrives after its screen has gone is dropped.
                    if (!ActivityStateUtil.isAlive(activity)) {
                        adView.destroy();
                        return;
                    }
                    // A banner refresh loads again into the view already placed.
                    if (adView.getParent() == null) {
                        adContainer.addView(adView, 0);
                    }
                    AdViewHelper.markShownAndNotify(AdProvider.ADM, adContainer, callback);
                    AdViewHelper.dispatchAdCallback(AdProvider.ADM, adContainer, adView, callback);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AdViewHelper.renderAdIfNeeded(AdProvider.ADM, adContainer, getErrorMessage(errorCode), callback);
                }
            });
            adView.loadAd(createAdRequest());
        } catch (Throwable t) {
            AdViewHelper.renderAdIfNeeded(AdProvider.ADM, adContainer, t.getMessage(), callback);
        }
    }

    public static void resumeAd(ViewGroup adContainer) {
        forwardToAdViews(adContainer, RESUME);
    }

    public static void pauseAd(ViewGroup adContainer) {
        forwardToAdViews(adContainer, PAUSE);
    }

    public static void destroyAd(ViewGroup adContainer) {
        forwardToAdViews(adContainer, DESTROY);
    }

    /**
     * Passes a lifecycle event to the banners in the container; native ad views are only
     * destroyed.
     */
    private static void forwardToAdViews(ViewGroup adContainer, int event) {
        for (int i = 0; i < adContainer.getChildCount(); i++) {
            final View child = adContainer.getChildAt(i);
            if (child instanceof AdView) {
                final AdView adView = (AdView) child;
                if (event == RESUME) {
                    adView.resume();
                } else if (event == PAUSE) {
                    adView.pause();
                } else {
                    adView.destroy();
                }
            } else if (child instanceof UnifiedNativeAdView && event == DESTROY) {
                ((UnifiedNativeAdView) child).destroy();
            }
        }
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static String getErrorMessage(int errorCode) {
        return errorCode == AdRequest.ERROR_CODE_NO_FILL ? "No fill" : "Error code " + errorCode;
    }
}
