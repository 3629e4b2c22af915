package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/** Utility class used by ad providers to manage the ad view set by the app. */
public class AdViewHelper {

    /**
     * View tag key for the loaded marker. Reads and writes are wrapped in try/catch, so if the
     * view rejects the key the marker simply reads as false.
     */
    private static final int MARKER_KEY = 268435459;

    /**
     * Only the first child is checked; an ad view at any other index is not seen.
     */
    private static boolean hasAdView(ViewGroup adContainer) {
        return adContainer != null && adContainer.getChildCount() > 0 && isAdView(adContainer.getChildAt(0));
    }

    private static boolean isAdView(View view) {
        return view instanceof AdView || view instanceof PublisherAdView;
    }

    private static boolean isMarkedLoaded(ViewGroup adContainer) {
        try {
            if (adContainer != null) {
                Object tag = adContainer.getTag(MARKER_KEY);
                // Anything but a Boolean true, including no tag at all, reads as not loaded.
                return tag instanceof Boolean && (Boolean) tag;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static void setMarkedLoaded(ViewGroup adContainer, Boolean shownOrLoaded) {
        try {
            if (adContainer != null) {
                adContainer.setTag(MARKER_KEY, shownOrLoaded);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Notify the callback of a failure, unless the container hosts an ad view that is not marked as loaded.
     *
     * @param provider Ad provider requesting this operation, if any
     * @param adContainer A view that ends up hosting the ad view
     * @param message Failure message passed to the callback
     * @param callback (Optional) callback to propagate to caller
     */
    public static void renderAdIfNeeded(AdProvider provider, ViewGroup adContainer, String message, NativeAdCallback callback) {
        // Without a callback nothing happens and the marker is left unchanged.
        if (callback == null) {
            return;
        }
        // A null container or one without an ad view always reports the failure. An ad view marked
        // loaded reports once and clears the mark, so repeated failures after one success notify
        // once; an unmarked ad view reports nothing.
        if (hasAdView(adContainer)) {
            if (isMarkedLoaded(adContainer)) {
                setMarkedLoaded(adContainer, false);
                callback.onAdFailed(provider, adContainer, message);
            }
        } else {
            callback.onAdFailed(provider, adContainer, message);
        }
    }

    /**
     * Pass the ad view to the callback's display hook.
     *
     * @param provider Ad provider requesting this operation, if any
     * @param adContainer A view that ends up hosting the ad view
     * @param view Ad view to show; may be null
     * @param callback (Optional) callback to propagate to caller
     */
    public static void dispatchAdCallback(AdProvider provider, ViewGroup adContainer, Object view, NativeAdCallback callback) {
        if (callback == null) {
            return;
        }

        // The view may be null and is passed through unchanged.
        callback.onAdDisplayed(provider, adContainer, view);
    }

    /**
     * Mark ad container as shown/loaded and notify caller if conditions are met.
     *
     * @param provider Ad provider requesting this operation, if any
     * @param adContainer A view that ends up hosting the ad view
     * @param callback   (Optional) callback to propagate to caller
     */
    public static void markShownAndNotify(AdProvider provider, ViewGroup adContainer, NativeAdCallback callback) {
        // Without a callback the container is not marked, so a later failure on a container
        // hosting an ad view stays silent.
        if (callback != null) {
            setMarkedLoaded(adContainer, true);
            callback.onAdReady(provider);
        }
    }

}
