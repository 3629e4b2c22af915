/*
 * Keeps one AdMob interstitial for the whole process and drives its load and show cycle. load
 * stores the caller's request callback and, when no load is in flight, posts tryLoad. tryLoad
 * builds the InterstitialAd once, checks the unit id and the per-provider request tracker, then
 * asks the SDK for an ad. SDK events arrive on adListener and are routed through eventHandler,
 * which clears the loading flag, records success or failure, and posts results to loadCallback or
 * to the showCallback stored by show. Each callback is cleared once its final event is delivered
 * without throwing.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @see #getInstance(Context)
 * @see InterstitialAd
 */
public class InterstitialAdManager {
    /**
     * Double-checked singleton; volatile makes the fully built instance visible to threads that
     * skip the lock.
     */
    private static volatile InterstitialAdManager instance;
    private final WeakContextHolder contextHolder;
    private long lastLoadTime;
    private InterstitialAd interstitialAd;
    private AdCallback showCallback;
    private AdRequestCallback loadCallback;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * builds the manager; the callback deliveries and deferred loads posted below run there in
     * posting order.
     */
    private final Handler handler = new Handler();
    /**
     * True from the moment load posts tryLoad until an SDK or dispatch event resets it; while it
     * is true, further load calls only swap loadCallback.
     */
    private final AtomicBoolean loading = new AtomicBoolean();
    private final RequestTracker requestTracker = new RequestTracker();

    private InterstitialAdManager(Context context) {
        contextHolder = new WeakContextHolder(Preconditions.checkNotNull(context, "context must not be null"));
        lastLoadTime = System.currentTimeMillis();
    }
    /**
     * Returns the shared instance, created with the application context.
     */
    public static InterstitialAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    // The first caller's context is reduced to its application context; contexts
                    // passed to later getInstance calls are ignored.
                    instance = new InterstitialAdManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return resolveContext(null);
    }


    private Context resolveContext(Context context) {
        return contextHolder.resolveContext(context);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Throttling is keyed by the provider name, the same key that recordSuccess and recordFailure
     * use for ADM.
     */
    private boolean isRequestAllowed() {
        return requestTracker.canRequest(AdProvider.ADM.name());
    }

    private void recordFailure(AdProvider provider) {
        Context context = getContext();
        if (ContextValidator.isValid(context)) {
            requestTracker.onFailure(provider.name());
        }
    }

    private void recordSuccess(AdProvider provider) {
        requestTracker.onSuccess(provider.name());
    }

    /**
     * Checks that the interstitial ad has loaded and is ready to show to the user.
     */
    public boolean isLoaded() {
        try {
            // Any exception from the SDK is reported as not loaded rather than thrown.
            return interstitialAd != null && interstitialAd.isLoaded();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public void show(Context context, AdCallback callback, boolean allowShows) {
        // All three conditions must hold; otherwise the caller is told synchronously in the else
        // branch and showCallback is left unchanged.
        if (allowShows && ContextValidator.isValid(resolveContext(context)) && isLoaded()) {
            // Stored before showing so the listener's open, click and close events reach this
            // caller; it replaces any earlier show callback.
            showCallback = callback;

            boolean showed = false;
            try {
                // Rechecked because the SDK state can change after isLoaded; each failure path
                // reports a show failure followed by a close, so the caller receives onAdFailed
                // then onAdClosed through posted runnables.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    try {
                        interstitialAd.show();
                        showed = true;
                    } catch (Throwable t) {
                        eventHandler.onAdShowFailed(AdProvider.ADM, t.getMessage());
                        eventHandler.onAdClosed(AdProvider.ADM);
                    }
                } else {
                    eventHandler.onAdShowFailed(AdProvider.ADM, "Ads not found to display");
                    eventHandler.onAdClosed(AdProvider.ADM);
                }
            } catch (Throwable t) {
                eventHandler.onAdShowFailed(AdProvider.ADM, t.getMessage());
                eventHandler.onAdClosed(AdProvider.ADM);
            }
            // Runs before the posted close clears showCallback, so hasReloadableCallback still
            // sees this caller. A reload starts only if the caller's canReload is true and no load
            // is running, and it reuses the last loadCallback.
            if (!showed && !loading.get() && eventHandler.hasReloadableCallback()) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        load(getContext(), loadCallback);
                    }
                });
            }
        } else {
            if (callback != null) {
                // Here the callback is invoked directly on the calling thread, failure first and
                // then close.
                callback.onAdFailed(AdProvider.ADM, "The Ad not loaded or Not allowed to display");
                callback.onAdClosed(AdProvider.ADM);
            }
        }
    }


    public void load(Context context, AdRequestCallback requestCallback) {
        // Replaced on every call, even when the request is rejected below, so only the latest
        // caller is notified.
        loadCallback = requestCallback;

        if (!ContextValidator.isValid(resolveContext(context))) {
            eventHandler.dispatchLoadFailed(AdProvider.ADM, "Interstitial: Invalid ad request");
            return;
        }

        // An ad that is already waiting is reported at once, without a new request.
        if (isLoaded()) {
            eventHandler.dispatchLoaded(AdProvider.ADM);
            return;
        }
        // The flag is set before posting, so repeated calls made before tryLoad runs post it only
        // once.
        if (!loading.get()) {
            loading.set(true);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    tryLoad();
                }
            });
        }
    }

    private void tryLoad() {
        // The id check runs on every attempt, but the unit id is written only when the
        // InterstitialAd is first created, so a later change to AdConfig.adMobInterstitialId does
        // not reach an existing instance.
        if (AdConfigLoader.isValidId(AdConfig.adMobInterstitialId)) {
            try {
                if (interstitialAd == null) {
                    interstitialAd = new InterstitialAd(getContext());
                    interstitialAd.setAdUnitId(AdConfig.adMobInterstitialId);
                    interstitialAd.setAdListener(adListener);
                }
                // A throttled attempt goes through onAdFailed, which records another failure with
                // the tracker and tells loadCallback.
                if (!isRequestAllowed()) {
                    eventHandler.onAdFailed(AdProvider.ADM,  "Ad was re-loaded too frequently. Try again it after 5s, 30s or bigger");
                    return;
                }
                // A finished load reports success without starting another request; a running one
                // reports its own outcome through adListener.
                if (interstitialAd.isLoaded()) {
                    eventHandler.dispatchLoaded(AdProvider.ADM);
                } else if (!interstitialAd.isLoading()) {
                    loadAdRequest();
                }
            } catch (Throwable ex) {
                eventHandler.onAdFailed(AdProvider.ADM, ex.getMessage());
            }
        } else {
            eventHandler.onAdFailed(AdProvider.ADM,  "UnitID has not been configured or Invalid");
        }
    }

    private void loadAdRequest() {
        if (interstitialAd != null) {
            try {
                // The outcome arrives later on adListener as onAdLoaded or onAdFailedToLoad.
                interstitialAd.loadAd(AdHelper.createAdRequest());
            } catch (Throwable ex) {
                eventHandler.onAdFailed(AdProvider.ADM, ex.getMessage());
            }
        } else {
            eventHandler.onAdFailed(AdProvider.ADM,  "Interstitial must be not null");
        }
    }

    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            eventHandler.onAdLoaded(AdProvider.ADM);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // AdHelper turns the numeric SDK error code into text before it reaches the tracker
            // and loadCallback.
            eventHandler.onAdFailed(AdProvider.ADM, AdHelper.getErrorMessage(errorCode));
        }

        @Override
        public void onAdClosed() {
            // Read before onAdClosed posts the close that later clears showCallback. With no show
            // callback, reloading is allowed.
            boolean canReload = eventHandler.allowsReload();

            eventHandler.onAdClosed(AdProvider.ADM);

            // Continue loading ads
            if (canReload) {
                // Goes straight to loadAdRequest rather than through tryLoad, so the loading flag
                // is not raised for this request; its result still arrives on this listener.
                loadAdRequest();
            }
        }

        @Override
        public void onAdOpened() {
            eventHandler.onAdOpened(AdProvider.ADM);
        }

        @Override
        public void onAdClicked() {
            eventHandler.onAdClicked(AdProvider.ADM);
        }

        @Override
        public void onAdImpression() {
            eventHandler.onAdImpression(AdProvider.ADM);
        }
    };

    /**
     * Shared event logic: the on methods update the loading flag and the tracker, and the dispatch
     * methods post to showCallback on the handler.
     */
    private class BaseEventHandler {
        /**
         * The two checks differ only when there is no show callback: allowsReload is then true and
         * hasReloadableCallback is false.
         */
        boolean allowsReload() {
            return showCallback == null || showCallback.canReload();
        }

        boolean hasReloadableCallback() {
            return showCallback != null && showCallback.canReload();
        }

        private void dispatchClosed(final AdProvider provider) {
            if (showCallback != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the runnable because a close posted earlier may
                        // have cleared showCallback before this runs.
                        if (showCallback != null) {
                            try {
                                showCallback.onAdClosed(provider);
                                // Cleared only after onAdClosed returns normally; if it throws,
                                // the callback stays and still receives later posted events.
                                showCallback = null;
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        private void dispatchClicked(final AdProvider provider) {
            if (showCallback != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A click posted after a close is dropped here, since the close has
                        // already cleared showCallback.
                        if (showCallback != null) {
                            try {
                                showCallback.onAdClicked(provider);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        private void dispatchOpened(final AdProvider provider) {
            if (showCallback != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (showCallback != null) {
                            try {
                                showCallback.onAdOpened(provider);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
        private void dispatchFailed(final AdProvider provider, final String message) {
            if (showCallback != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (showCallback != null) {
                            try {
                                showCallback.onAdFailed(provider, message);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        void onAdLoaded(final AdProvider provider) {
            // A successful load ends the loading state and reports the success to the tracker
            // through recordSuccess.
            loading.set(false);
            lastLoadTime = System.currentTimeMillis();
            recordSuccess(provider);
        }

        void onAdFailed(AdProvider provider,  String message) {
            // Unlike the other handlers, this one leaves the loading flag alone;
            // RequestEventHandler clears it in dispatchLoadFailed.
            recordFailure(provider);
        }

        void onAdClosed(AdProvider provider) {
            loading.set(false);
            dispatchClosed(provider);
        }

        void onAdClicked(final AdProvider provider) {
            loading.set(false);
            dispatchClicked(provider);
        }

        void onAdOpened(final AdProvider provider) {
            loading.set(false);
            lastLoadTime = System.currentTimeMillis();
            dispatchOpened(provider);
        }

        void onAdShowFailed(final AdProvider provider, final String message) {
            loading.set(false);
            dispatchFailed(provider, message);
        }

        void onAdImpression(final AdProvider provider) {
            loading.set(false);
            lastLoadTime = System.currentTimeMillis();
        }
    }

    /**
     * Adds the load side: load success and failure also go to loadCallback, which is cleared once
     * its method returns normally.
     */
    private class RequestEventHandler extends BaseEventHandler {
        private void dispatchLoaded(final AdProvider provider) {
            // The flag is cleared even when there is no callback to notify, so a later load can
            // start a new request.
            loading.set(false);
            if (loadCallback != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadCallback != null) {
                            try {
                                loadCallback.onAdLoaded(provider);
                                loadCallback = null;
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                });
            }
        }
        private void dispatchLoadFailed(final AdProvider provider, final String message) {
            loading.set(false);
            if (loadCallback != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadCallback != null) {
                            try {
                                loadCallback.onAdFailed(provider, message);
                                loadCallback = null;
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                });
            }
        }

        @Override
        void onAdLoaded(AdProvider provider) {
            super.onAdLoaded(provider);
            dispatchLoaded(provider);
        }

        @Override
        void onAdFailed(AdProvider provider, String message) {
            super.onAdFailed(provider, message);
            dispatchLoadFailed(provider, message);
        }
    }

    /**
     * Declared after adListener, but adListener and the dispatch code only read it when an event
     * or call arrives, by which time construction has finished.
     */
    private final RequestEventHandler eventHandler = new RequestEventHandler();
}
