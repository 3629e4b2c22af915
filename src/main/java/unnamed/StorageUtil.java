package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StorageUtil {
    private static final String[] storageStrings;

    static {
        String[] pieces = new String[9];
        String encoded = "";
        char chunk = '\u0007';
        int current = -1;
        int item = 0;
        int limit = 60;
        // An empty block leaves every entry empty
        if (encoded.isEmpty()) {
            java.util.Arrays.fill(pieces, "");
            storageStrings = pieces;
        } else
        outer:
        while (true) {
            int start = current + 1;
            String raw = encoded.substring(start, start + chunk);
            int stage = -1;
            while (true) {
                char[] source = raw.toCharArray();
                int length = source.length;
                int offset;
                boolean xor;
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
                            switch (next % 7) {
                                case 0:
                                    key = 19;
                                    break;
                                case 1:
                                    key = 115;
                                    break;
                                case 2:
                                    key = 54;
                                    break;
                                case 3:
                                    key = 61;
                                    break;
                                case 4:
                                    key = 94;
                                    break;
                                case 5:
                                    key = 81;
                                    break;
                                default:
                                    key = 13;
                                    break;
                            }
                            source[offset] = (char) (value ^ key);
                            next++;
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
                        String decoded = new String(source).intern();
                        int end;
                        if (stage != 0) {
                            int nextItem = item + 1;
                            pieces[item] = decoded;
                            current = start + chunk;
                            if (current < limit) {
                                chunk = encoded.charAt(current);
                                item = nextItem;
                                continue outer;
                            }
                            // second encoded block
                            chunk = '\u0004';
                            item = nextItem;
                            limit = 46;
                            encoded = "";
                            end = -1;
                        } else {
                            int nextItem = item + 1;
                            pieces[item] = decoded;
                            end = start + chunk;
                            if (end >= limit) {
                                storageStrings = pieces;
                                break outer;
                            }
                            chunk = encoded.charAt(end);
                            item = nextItem;
                        }
                        start = end + 1;
                        raw = encoded.substring(start, start + chunk);
                        stage = 0;
                        break;
                    }
                    xor = true;
                }
            }
        }
    }

    public static File getStorageDir(Context context) {
        return getSubDir(context, storageStrings[2]);
    }

    public static File getSubDir(Context context, String dir) {
        File base = getPreferredStorageDir(context);
        File sub = new File(base, dir);
        if (sub.exists() || sub.mkdir()) {
            return sub;
        }
        return base;
    }

    public static File getPreferredStorageDir(Context context) {
        return getStorageRoot(context, true);
    }

    public static File getStorageRoot(Context context, boolean allowExternal) {
        File file;
        File storage = null;
        String sdcardState = "";
        try {
            sdcardState = Environment.getExternalStorageState();
        } catch (Throwable ignored) {
        }
        if (allowExternal && storageStrings[6].
                equals(sdcardState) && hasAccessPermission(context)) {
            storage = getExternalAppDir(context);
        }
        if (storage == null) {
            file = context.getCacheDir();
            if (file != null) {
                storage = file;
            }
        }
        if (storage == null) {
            file = context.getFilesDir();
            if (file != null) {
                storage = file;
            }
        }
        return storage;
    }

    /**
     * 获取外部存储空间，不是当前app的自己目录，是外部整个存储目录
     *
     * @param context 标准上下文
     * @param subPath 外部二级目录
     * @return 目录，不可用时返回缓存目录
     */
    public static File getExternalDir(Context context, String subPath) {
        File exDir;
        File storageDir = null;
        String sdcardState = Environment.getExternalStorageState();
        if (storageStrings[0].
                equals(sdcardState) && hasAccessPermission(context)) {
            storageDir = new File(Environment.getExternalStorageDirectory(), subPath);
        }
        if (storageDir != null
                && (storageDir.exists() || storageDir.mkdirs())) {
            exDir = storageDir;
        } else {
            exDir = context.getCacheDir();
        }
        return exDir;
    }

    private static File getExternalAppDir(Context context) {
        File appDir;
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.Q) {
            appDir = context.getExternalFilesDir(
                    storageStrings[4]);
        } else {
            appDir = new File(new File(Environment.getExternalStorageDirectory(), storageStrings[1]),
                    storageStrings[7]);
            appDir = new File(new File(appDir, context.getPackageName()),
                    storageStrings[5]);
        }
        if (!appDir.exists()) {
            if (!appDir.mkdirs()) {
                return null;
            }
            createMarkerFile(appDir);
        }
        return appDir;
    }

    /**
     * 是否具有所需权限
     *
     * @param context 标准上下文
     * @return 是否具有权限
     */
    private static boolean hasAccessPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (context.
                    checkCallingOrSelfPermission(storageStrings[8]) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    public static void createMarkerFile(File directory) {
        try {
            File markerFile = new File(directory, storageStrings[3]);
            markerFile.createNewFile();
        } catch (Throwable ignored) {
        }
    }
}
