package unnamed;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Backs off ad requests after failures, per key (the provider's name): after the first failure the
 * next request waits 5 s, after the second 30 s, after any further one 1 min. A success clears the
 * key.
 */
public class RequestTracker {
    private static final long[] BACK_OFF_MS = {5000L, 30000L, 60000L};

    private final Map<String, Integer> failureCounts = new HashMap<>();
    private final Map<String, Long> lastFailureTimes = new HashMap<>();

    /**
     * True when the key has no failures or its back-off time has passed since the last failure.
     */
    public synchronized boolean canRequest(String key) {
        final Integer failures = failureCounts.get(key);
        if (failures == null) {
            return true;
        }
        final long backOff = BACK_OFF_MS[Math.min(failures, BACK_OFF_MS.length) - 1];
        return SystemClock.elapsedRealtime() - lastFailureTimes.get(key) >= backOff;
    }

    public synchronized void onFailure(String key) {
        final Integer failures = failureCounts.get(key);
        failureCounts.put(key, failures == null ? 1 : failures + 1);
        lastFailureTimes.put(key, SystemClock.elapsedRealtime());
    }

    public synchronized void onSuccess(String key) {
        failureCounts.remove(key);
        lastFailureTimes.remove(key);
    }
}
