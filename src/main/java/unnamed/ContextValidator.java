package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Tells whether a context may still be used for an ad request or show.
 */
public class ContextValidator {

    /**
     * Null is invalid; an activity is valid while it is neither finishing nor destroyed; any other
     * context (the application's) is valid.
     */
    public static boolean isValid(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            return ActivityStateUtil.isAlive((Activity) context);
        }
        return true;
    }
}
