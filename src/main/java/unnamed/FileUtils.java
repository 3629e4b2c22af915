package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns the Uri a picker or another app hands over into a file path.
 */
public class FileUtils {

    private static final String STORAGE_DOCUMENTS = "com.android.externalstorage.documents";
    private static final String MEDIA_DOCUMENTS = "com.android.providers.media.documents";

    /**
     * A file: Uri gives its path; a content: Uri gives the DATA column of its row. The documents
     * the system picker (GET_CONTENT) hands over are read by their id: a storage document names
     * its place on the device ("primary:Music/a.mp3"), a media document its MediaStore row
     * ("audio:42"). Returns null when no path can be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme))
            return uri.getPath();
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            String authority = uri.getAuthority();
            String documentId = uri.getLastPathSegment();
            if (STORAGE_DOCUMENTS.equals(authority) && documentId != null && documentId.startsWith("primary:"))
                return new File(Environment.getExternalStorageDirectory(), documentId.substring(8)).getPath();
            Cursor cursor = null;
            try {
                if (MEDIA_DOCUMENTS.equals(authority) && documentId != null)
                    uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
                            Long.parseLong(documentId.substring(documentId.indexOf(':') + 1)));
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index > -1)
                        return cursor.getString(index);
                }
            } catch (Throwable ignored) {
            } finally {
                CloseUtils.closeQuietly(cursor);
            }
        }
        return null;
    }
}
