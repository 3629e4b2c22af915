package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Native ads in an ad container.
 */
public class NativeAdLoader {

    /**
     * Puts an empty native ad view first in the container and loads a native ad into it. A
     * screen's own fallback view, laid out in the container, then comes second; the native ad view
     * is no banner, so a failure always reaches the callback's onAdFailed, which can remove it and
     * show the fallback.
     */
    public static void load(final Activity activity, final ViewGroup adContainer, final NativeAdCallback callback) {
        if (!AdConfigLoader.isValidId(AdConfig.adMobNativeId)) {
            AdViewHelper.renderAdIfNeeded(AdProvider.ADM, adContainer, "UnitID has not been configured or Invalid", callback);
            return;
        }
        try {
            final UnifiedNativeAdView adView = new UnifiedNativeAdView(activity);
            adContainer.addView(adView, 0);
            new AdLoader.Builder(activity, AdConfig.adMobNativeId)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                            // An ad that arrives after its screen has gone is dropped.
                            if (!ActivityStateUtil.isAlive(activity)) {
                                nativeAd.destroy();
                                return;
                            }
                            bindAdView(activity, adView, nativeAd);
                            AdViewHelper.markShownAndNotify(AdProvider.ADM, adContainer, callback);
                            AdViewHelper.dispatchAdCallback(AdProvider.ADM, adContainer, adView, callback);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdViewHelper.renderAdIfNeeded(AdProvider.ADM, adContainer, AdHelper.getErrorMessage(errorCode), callback);
                        }
                    })
                    .build()
                    .loadAd(AdHelper.createAdRequest());
        } catch (Throwable t) {
            AdViewHelper.renderAdIfNeeded(AdProvider.ADM, adContainer, t.getMessage(), callback);
        }
    }

    /**
     * Lays out the ad's icon, headline, body, rating and action in a row and gives the ad to the
     * view.
     */
    private static void bindAdView(Context context, UnifiedNativeAdView adView, UnifiedNativeAd nativeAd) {
        final int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        final LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);

        final ImageView iconView = new ImageView(context);
        final TextView headlineView = new TextView(context);
        final TextView bodyView = new TextView(context);
        final RatingBar ratingView = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        final Button actionView = new Button(context);

        row.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        texts.addView(headlineView);
        texts.addView(bodyView);
        texts.addView(ratingView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(actionView);

        final Double starRating = nativeAd.getStarRating();
        AdViewBinder.bindImage(iconView, nativeAd.getIcon());
        AdViewBinder.bindText(headlineView, nativeAd.getHeadline());
        AdViewBinder.bindText(bodyView, nativeAd.getBody());
        AdViewBinder.bindRating(ratingView, starRating == null ? 0 : starRating.floatValue());
        AdViewBinder.bindText(actionView, nativeAd.getCallToAction());

        adView.setIconView(iconView);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setStarRatingView(ratingView);
        adView.setCallToActionView(actionView);
        adView.removeAllViews();
        adView.addView(row);
        adView.setNativeAd(nativeAd);
    }
}
