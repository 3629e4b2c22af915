/*
 * Holds an application context through a weak reference so it can be collected, and swaps in a
 * caller's context once the held one is gone.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

class WeakContextHolder {
    private WeakReference<Context> contextRef;
    private final Object lock = new Object();

    WeakContextHolder(Context context) {
        storeContext(context);
    }

    // Warning, may return null.
    Context resolveContext(Context context) {
        // Preserve session context if still valid.
        Context stored = null;
        if (contextRef != null) {
            synchronized (lock) {
                try {
                    stored = contextRef.get();
                } catch (Throwable ignored) {
                }
            }
        }

        // When both the held and the given contexts are null, the result is null. Otherwise a dead
        // reference is replaced: the given context itself is returned, while only its application
        // context is stored.
        if (stored != null || context == null) {
            // null or alive.
            return stored;
        } else {
            // dead, replace with current given context.
            storeContext(context);
            return context;
        }
    }

    private void storeContext(Context context) {
        synchronized (lock) {
            contextRef = new WeakReference<>(context.getApplicationContext());
        }
    }
}
