/*
 * Base full-screen FrameLayout for tab content that loads a list of items off the main thread and
 * then renders it. loadWhenReady starts loadAsync. loadAsync shows a centred ProgressBar, runs the
 * subclass's loadItems on a new thread, then posts back to the view's thread. There, onDataLoaded
 * renders a non-empty result, or clearViews empties the view. Subclasses supply loadItems and
 * usually override onDataLoaded, building their content with addFullWidth and addCentered.
 */
package com.android.appsupport.internal.widget;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

import unnamed.ActivityStateUtil;
import unnamed.ListUtils;

public abstract class AbstractTabView<T> extends FrameLayout {

    public static boolean retryEnabled;
    protected final Activity activity;

    public AbstractTabView(Activity activity) {
        super(activity);
        boolean retry = retryEnabled;
        this.activity = activity;
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));

        if (retry)
            WidgetFlags.enabled = !WidgetFlags.enabled;
    }

    protected abstract ArrayList<T> loadItems();

    /**
     * The default removes every child, including the loading ProgressBar, so an override that
     * skips super must remove the spinner itself or it stays on screen.
     */
    protected void onDataLoaded(ArrayList<T> result) {
        removeAllViews();
    }

    protected void addFullWidth(View view) {
        addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    protected void addCentered(View view) {
        addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    /**
     * When ViewCompat.isAttachedToWindow(this) is false, loading is deferred with post to a later main-loop pass.
     */
    protected void loadWhenReady() {
        boolean retry = retryEnabled;
        if (ViewCompat.isAttachedToWindow(this)) {
            loadAsync();
            if (!retry)
                return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                loadAsync();
            }
        });
    }

    protected void clearViews() {
        removeAllViews();
    }

    protected Activity getActivity() {
        return activity;
    }

    private void loadAsync() {
        // Any previous content is dropped before the spinner goes in, so the ProgressBar is the
        // only child while the background load runs.
        removeAllViews();
        addCentered(new ProgressBar(activity));
        new Thread(new Runnable() {
            ArrayList<T> results = null;

            @Override
            public void run() {
                // Any Throwable from loadItems is swallowed and leaves results null, which the
                // posted step treats like an empty list.
                try {
                    results = loadItems();
                } catch (Throwable ignored) {
                }
                // The result goes back through post because views may only be changed on the
                // thread that owns them; the worker has finished writing results before this
                // runnable is queued.
                post(new Runnable() {
                    @Override
                    public void run() {
                        boolean retry = retryEnabled;
                        // If the activity has finished by the time loading completes, nothing is
                        // touched, and the ProgressBar is left as it is.
                        if (ActivityStateUtil.isFinished(activity))
                            return;

                        // Null or empty results only clear the view; onDataLoaded is never called
                        // with them on this path.
                        boolean shouldClearViews = ListUtils.isEmpty(results);

                        if (shouldClearViews) {
                            try {
                                clearViews();
                                return;
                            } catch (Throwable ignored) {
                                if (!retry)
                                    return;
                            }
                        }

                        // If onDataLoaded throws, clearViews runs so that a half-built layout or
                        // the spinner is not left behind.
                        try {
                            onDataLoaded(results);
                        } catch (Throwable ignored) {
                            clearViews();
                        }
                    }
                });
            }
        }).start();
    }
}
