package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Checks on an activity's state before a callback touches its views.
 */
public class ActivityStateUtil {

    public static boolean isFinished(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isDestroyed();
    }

    public static boolean isAlive(Activity activity) {
        return !isFinished(activity) && !isDestroyed(activity);
    }

    public static boolean isActive(Activity activity) {
        return isAlive(activity);
    }

    public static boolean isActivityAlive(Activity activity) {
        return isAlive(activity);
    }

    public static boolean isActivityValid(Activity activity) {
        return isAlive(activity);
    }

    /**
     * The app sells nothing, so no user is premium.
     */
    public static boolean isPremium(Context context) {
        return false;
    }
}
