package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the Uri a picker or another app hands over into a file path.
 */
public class FileUtils {

    /**
     * A file: Uri gives its path; a content: Uri gives the DATA column of its row. Returns null
     * when no path can be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme))
            return uri.getPath();
        if (context != null && ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index > -1)
                        return cursor.getString(index);
                }
            } catch (Throwable ignored) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return null;
    }
}
