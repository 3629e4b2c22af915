/*
 * Shows a short toast from a resource id or a string, using ToastCompat on API 25 and the platform
 * Toast elsewhere, and swallows every failure. A nonzero debugFlag makes API 25 also show the
 * platform toast after the ToastCompat one.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, int resId) {
        int flag = StringUtils.debugFlag;
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                ToastCompat.makeText(context, resId, Toast.LENGTH_SHORT).show();
                if (flag == 0) {
                    return;
                }
            }
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        } catch (Error error) {
            // An Error, such as running out of memory, triggers a garbage-collection request and
            // is then dropped, so no toast is shown and nothing is thrown.
            System.gc();
        } catch (Throwable ignored) {
        }
    }

    public static void showToast(Context context, String message) {
        int flag = StringUtils.debugFlag;
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                ToastCompat.makeText(context, message, Toast.LENGTH_SHORT).show();
                if (flag == 0) {
                    return;
                }
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Error error) {
            // As in the resource overload, an Error asks for garbage collection and any other
            // Throwable is ignored.
            System.gc();
        } catch (Throwable ignored) {
        }
    }
}
