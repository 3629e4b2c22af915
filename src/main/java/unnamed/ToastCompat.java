package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast factory used by {@link ToastUtil} on Android 7.1; it hands the work to {@link Toast}.
 */
public class ToastCompat {

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
