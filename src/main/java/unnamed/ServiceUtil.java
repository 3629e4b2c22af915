/*
 * Looks up an Android system service by class on API 23 and later, and falls back to the string
 * name on older releases or when the class lookup gives null.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public class ServiceUtil {
    public static <T> T getSystemServiceOrDefault(Context context, Class<T> serviceClass, String defServiceName) {
        T service = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && serviceClass != null) {
            service = context.getSystemService(serviceClass);
        }

        if (service == null) {
            service = getSystemServiceByName(context, defServiceName);
        }

        return service;
    }

    public static <T> T getSystemServiceByName(Context context, String serviceName) {
        // The cast is unchecked, so a name that maps to a different type fails with
        // ClassCastException at the caller's assignment, not here.
        return (T) context.getSystemService(serviceName);
    }
}
