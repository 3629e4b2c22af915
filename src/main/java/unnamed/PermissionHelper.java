/*
 * Decides whether to request runtime permissions and records that a request has completed, keeping
 * the record in the default SharedPreferences. Each permission set is stored under a key hashed
 * from its names joined in order. handlePermissionResult writes the record and
 * shouldAskPermissions reads it. Below API 23 (M), permissions count as held and as already
 * requested.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

/**
 * 程序权限申请辅助
 */

public class PermissionHelper {
    /**
     * Names are joined with no separator, in the given order: [A, B] and [B, A] give different
     * keys, and "AB","C" joins the same as "A","BC".
     */
    private static String buildPermissionKey(String[] permissions) {
        StringBuilder permissionKey = new StringBuilder("");
        for (String permission : permissions) {
            permissionKey.append(permission);
        }
        return StringUtils.hashString(permissionKey.toString());
    }

    /**
     * 指定权限是否应该再次申请
     *
     * @param activity    目标上下文可申请权限的 Activity
     * @param permissions 目标申请权限列表
     * @return 是否应该再次申请
     */
    public static boolean shouldAskPermissions(Activity activity, String[] permissions) {
        boolean shouldAsk = true;
        // Below M, or for an empty list, the loop is skipped and the method returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (permissions.length <= 0)) {
        } else {
            for (String permission : permissions) {
                try {
                    // Stops at the first permission that should show a rationale. If a check
                    // throws, the value from the previous permission is kept, which is true before
                    // the first one.
                    shouldAsk = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            permission);
                } catch (Throwable ignored) {
                    break;
                }
                if (shouldAsk) {
                    break;
                }
            }
        }
        // A false rationale can mean never asked or permanently denied; with no stored record the
        // set was never asked, so asking is allowed.
        if (!shouldAsk && !wasPermissionRequested(activity, permissions)) {
            shouldAsk = true;
        }
        return shouldAsk;
    }

    /**
     * 是否已经具备指定的权限
     *
     * @param context     Android 上下文，如 Activity
     * @param permissions 权限列表
     * @return 是否已经具备指定权限列表
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty list counts as not held on M and later, but as held below M.
            if (permissions.length < 1) {
                return false;
            }
            try {
                for (String permission : permissions) {
                    if (ActivityCompat.checkSelfPermission(context,
                            permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return true;
    }

    /**
     * 根据请求结果进行处理
     *
     * @param context     Android 上下文，如 Activity
     * @param permissions 权限列表
     * @param grantResult 判断结果，可以用 int[] grantResult 调用系统 Activity 回调方法获得
     * @return 是否都已被许可
     */
    public static boolean handlePermissionResult(Context context, String[] permissions, int[] grantResult) {
        // The request is recorded before the result is judged, so even a denied set counts as
        // requested in later shouldAskPermissions calls.
        markPermissionRequested(context, permissions);
        return allGranted(grantResult);
    }

    /**
     * 是否都已被许可（Activity 回调方法 onRequestPermissionsResult 的参数之一）
     *
     * @param grantResult 判断结果
     * @return 是否都已被许可，结果为空时返回 false
     */
    public static boolean allGranted(int[] grantResult) {
        if (grantResult.length < 1) {
            return false;
        }
        for (int result : grantResult) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    private static boolean wasPermissionRequested(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .contains(buildPermissionKey(permissions));
        }
        // Returning true below M keeps shouldAskPermissions from forcing a request.
        return true;
    }

    private static void markPermissionRequested(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only whether the key exists matters; the stored 1 is never read, and apply writes in
            // the background.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putInt(buildPermissionKey(permissions), 1)
                    .apply();
        }
    }
}
