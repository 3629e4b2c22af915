/*
 * Looks up installed-package details through PackageManager and starts activities for links and
 * package pages; most calls catch Throwable and fall back or return a default instead of failing.
 * A static table of strings, built once when the class loads, supplies each action, URL prefix,
 * package name and class name, so the methods read these by index rather than from literals.
 * Launching falls back in steps. openPage tries the primary URL and on failure passes the fallback
 * URL to openUrl. openUrl retries through openWithTargetComponent, which pins the intent to a
 * component via setTargetComponent, and that method's last resort is setResolvedComponent.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * AppLinker
 * <p>
 * 用于打开链接，获取应用安装信息等等。。。
 */

public class AppLinker {
    /**
     * Table of 19 entries read by fixed index in the methods below (indices 0 to 18 are used); the
     * static initializer assigns it exactly once.
     */
    private static final String[] strings;

    static {
        // One slot per decoded record; item advances through the slots in the order the records
        // appear in the encoded data.
        String[] pieces = new String[19];
        String encoded = "";
        // Length of the first record: the data is a run of records, each a length character
        // followed by that many encoded characters, with the first length held here rather than in
        // the data.
        char chunk = '\u0012';
        int current = -1;
        int item = 0;
        // End of the first encoded block; once the next record would start at or past it, decoding
        // moves to the second block, which has its own first length and end.
        int limit = 470;
        // An empty block leaves every entry empty
        if (encoded.isEmpty()) {
            java.util.Arrays.fill(pieces, "");
            strings = pieces;
        } else
        outer:
        while (true) {
            int start = current + 1;
            String raw = encoded.substring(start, start + chunk);
            // -1 while the first block is read; set to 0 once the second block starts, which
            // routes later records to the else branch below.
            int stage = -1;
            while (true) {
                char[] source = raw.toCharArray();
                int length = source.length;
                int offset;
                boolean xor;
                // A one-character record goes straight to the XOR step; a longer one reaches the
                // length check first, which sends it there because offset 0 is below its length.
                if (length <= 1) {
                    offset = 0;
                    xor = true;
                } else {
                    offset = 0;
                    xor = false;
                }
                while (true) {
                    if (xor) {
                        int next = offset;
                        while (true) {
                            char value = source[offset];
                            int key;
                            // The key repeats every 7 positions, so position 9 uses case 2 (9 % 7
                            // = 2). XOR with the same position-chosen key is its own inverse.
                            switch (next % 7) {
                                case 0:
                                    key = 24;
                                    break;
                                case 1:
                                    key = 15;
                                    break;
                                case 2:
                                    key = 89;
                                    break;
                                case 3:
                                    key = 36;
                                    break;
                                case 4:
                                    key = 124;
                                    break;
                                case 5:
                                    key = 34;
                                    break;
                                default:
                                    key = 104;
                                    break;
                            }
                            source[offset] = (char) (value ^ key);
                            next++;
                            // Only one character is decoded per pass, because the loop breaks for
                            // a non-empty array; the outer loop comes back here until offset
                            // reaches length.
                            if (length != 0) {
                                break;
                            }
                            offset = length;
                        }
                        offset = next;
                        xor = false;
                        continue;
                    }
                    if (length <= offset) {
                        // Interning makes equal decoded entries share one String instance.
                        String decoded = new String(source).intern();
                        int end;
                        if (stage != 0) {
                            int nextItem = item + 1;
                            pieces[item] = decoded;
                            // The next record starts right after this one, and its first character
                            // gives the next length.
                            current = start + chunk;
                            if (current < limit) {
                                chunk = encoded.charAt(current);
                                item = nextItem;
                                continue outer;
                            }
                            // second encoded block
                            chunk = '#';
                            item = nextItem;
                            limit = 56;
                            encoded = "";
                            // -1 makes the shared step below start reading at position 0, since it
                            // uses end + 1.
                            end = -1;
                        } else {
                            int nextItem = item + 1;
                            pieces[item] = decoded;
                            end = start + chunk;
                            // Reaching the second block's end completes the table; apart from the
                            // empty case above, this is the only assignment of the final field.
                            if (end >= limit) {
                                strings = pieces;
                                break outer;
                            }
                            chunk = encoded.charAt(end);
                            item = nextItem;
                        }
                        start = end + 1;
                        raw = encoded.substring(start, start + chunk);
                        // From now on, decoded records take the second-block branch. The break
                        // leaves only the inner loop, so the next record is decoded from the new
                        // raw.
                        stage = 0;
                        break;
                    }
                    // Characters remain, so run one more XOR pass.
                    xor = true;
                }
            }
        }
    }

    /**
     * context must be non-null, because getPackageName runs outside any catch.
     */
    public static int getVersionCode(Context context, int fallback) {
        return getVersionCodeOf(context, context.getPackageName(), fallback);
    }

    /**
     * Returns fallback when the package is absent, the lookup throws or PackageInfo is null; for
     * example, an unknown name with fallback 0 gives 0.
     */
    public static int getVersionCodeOf(Context context, String packageName, int fallback) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                fallback = packageInfo.versionCode;
            }
        } catch (Throwable ignored) {
        }
        return fallback;
    }

    /**
     * Appends the package name to entry 1; openPage opens this when its first launch fails.
     */
    public static String buildFallbackUrl(String packageName) {
        return new StringBuilder(strings[1])
                .append(packageName).toString();
    }

    /**
     * 为 Intent 设置目标组件，都不可用时使用第一个可解析的组件
     *
     * @param intent 意图
     */
    public static void setTargetComponent(Context context, Intent intent) {
        // Each try calls getPackageInfo only to test whether a package is installed; the lookup
        // throws when it is not, which skips to the next option.
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(strings[13], android.content.pm.PackageManager.GET_ACTIVITIES);
            // Probing succeeded, so the intent targets the class named by entries 10 and 11, and
            // the later options are not tried.
            intent.setClassName(strings[10], strings[11]);
            return;
        } catch (Throwable ignored) {
        }
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(strings[14], android.content.pm.PackageManager.GET_ACTIVITIES);
            intent.setClassName(strings[0], strings[17]);
            // This option also adds an extra keyed by entry 8, whose value is the same package
            // (entry 0) used for the class name.
            intent.putExtra(strings[8], strings[0]);
            return;
        } catch (Throwable ignored) {
        }
        try {
            // Last resort when neither probed package is installed. The first activity the system
            // resolves for the query is used, and the intent stays unchanged if nothing resolves.
            setResolvedComponent(context, intent);
        } catch (Throwable ignored) {
        }
    }

    public static void openPage(Context context, String packageName) {
        try {
            // Uses action entry 2 on buildPrimaryUrl(packageName). If starting throws, for example
            // because no activity handles it, the fallback URL goes to openUrl, which has its own
            // fallback.
            Intent openPage = new Intent(strings[2],
                    Uri.parse(buildPrimaryUrl(packageName)));
            // NEW_TASK lets a non-Activity context start the activity; CLEAR_TASK, which needs
            // NEW_TASK, clears any existing task of the launched activity first.
            openPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(openPage);
        } catch (Throwable ignored) {
            AppLinker.openUrl(context, AppLinker.buildFallbackUrl(packageName));
        }
    }

    /**
     * Same concatenation as buildFallbackUrl, but with entry 18 as the prefix.
     */
    public static String buildPrimaryUrl(String packageName) {
        return new StringBuilder(strings[18])
                .append(packageName).toString();
    }

    /**
     * 为Intent设置第一个可解析的 Activity 组件
     *
     * @param intent 意图
     */
    public static void setResolvedComponent(Context context, Intent intent) {
        try {
            // The query uses action entry 9 and category entry 7; the first non-null match, in the
            // order PackageManager returns them, becomes the target.
            Intent queryIntent = new Intent(strings[9]);
            queryIntent.addCategory(strings[7]);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resInfo = pm.queryIntentActivities(queryIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfo != null && !resInfo.isEmpty()) {
                for (ResolveInfo i : resInfo) {
                    if (i != null) {
                        // Package and class both come from activityInfo, so the intent becomes
                        // explicit.
                        intent.setComponent(new ComponentName(i.activityInfo.packageName,
                                i.activityInfo.name));
                        break;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 打开Url，失败时设置目标组件后再打开
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent openUri = new Intent(strings[2],
                    Uri.parse(url));
            openUri.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(openUri);
        } catch (Throwable ignored) {
            // The retry uses a different action (entry 4) and an explicit component, so it can
            // succeed where the implicit launch failed; its own failures are swallowed.
            openWithTargetComponent(context, url);
        }
    }

    /**
     * 加上前缀后打开链接，失败时换用另一个前缀
     *
     * @param url 链接
     */
    public static void openUrlWithFallback(Context context, String url) {
        try {
            Intent openUri = new Intent(strings[2],
                    Uri.parse(new StringBuilder(strings[3]).append(url).toString()));
            // addFlags keeps any flags already set, unlike setFlags elsewhere; on a fresh intent
            // both give the same flags.
            openUri.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(openUri);
        } catch (Throwable ignored) {
            try {
                Intent openUri = new Intent(strings[2],
                        Uri.parse(new StringBuilder(strings[12]).append(url).toString()));
                openUri.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(openUri);
            } catch (Throwable ignored1) {
            }
        }
    }

    /**
     * 为链接设置目标组件后打开
     *
     * @param url 链接
     */
    public static void openWithTargetComponent(Context context, String url) {
        try {
            Intent intent = new Intent(strings[4], Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The component must be set before startActivity. If every option in
            // setTargetComponent fails, the intent starts unchanged as an implicit intent.
            setTargetComponent(context, intent);
            context.startActivity(intent);
        } catch (Throwable ignored) {
        }
    }

    public static void openPackageUri(Context context, String packageName) {
        try {
            // Builds the URI from entry 15 plus the package name and starts it with action entry
            // 16; any failure, including no handling activity, is dropped.
            String detail = new StringBuilder(strings[15])
                    .append(packageName).toString();
            String action = strings[16];

            Uri uri = Uri.parse(detail);
            Intent intent = new Intent(action, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            context.startActivity(intent);
        } catch (Throwable ignored) {
        }
    }

    /**
     * True only when PackageManager returns a launch intent for the package; a missing package or
     * a lookup error gives false.
     */
    public static boolean isAppLaunchable(Context context, String packageName) {
        try {
            PackageManager pkgManager = context.getPackageManager();
            Intent launchIntent = pkgManager.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static long getFirstInstallTime(Context context, String packageName) {
        // Index 0 holds firstInstallTime, so this is 0 whenever the lookup fails.
        return getInstallTimes(context, packageName)[0];
    }

    public static long[] getInstallTimes(Context context, String packageName) {
        // Holds {firstInstallTime, lastUpdateTime} in milliseconds since the epoch. Both stay 0
        // when context is null, the name is null or empty, the package is absent or the lookup
        // throws.
        long[] times = new long[2];
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                if (packageInfo != null) {
                    times[0] = packageInfo.firstInstallTime;
                    times[1] = packageInfo.lastUpdateTime;
                }
            } catch (Throwable ignored) {
            }
        }
        return times;
    }
}
