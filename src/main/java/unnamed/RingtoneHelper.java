package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

/**
 * Helper to set audio files as system ringtones, notifications, or alarm sounds.
 */
public class RingtoneHelper {

    /** 
     * Sets the given audio file as ringtone, notification, or alarm tone.
     *
     * @param context  the application context
     * @param type     RingtoneManager.TYPE_RINGTONE, NOTIFICATION, or ALARM
     * @param file     the audio file to set
     * @return true if successfully set
     */
    public static boolean setRingtoneFromFile(Context context, int type, File file) {
        ContentValues values = new ContentValues();
        
        // Only these three types put a flag into the values. Any other value leaves them empty.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                break;
            case RingtoneManager.TYPE_ALARM:
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                break;
        }
        
        // An unknown type returns here, before MediaStore is queried or written.
        if (values.size() <= 0) {
            return false;
        }
        
        String path = file.getAbsolutePath();
        // From Q, MediaStore refuses a path and names the item itself; the bytes are copied in below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        } else {
            values.put(MediaStore.MediaColumns.DATA, path);
        }
        values.put(MediaStore.MediaColumns.TITLE, stripExtension(file.getName()));
        // MediaStore refuses a wildcard type, so the concrete one is taken from the extension.
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(file.getName()));
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        
        ContentResolver resolver = context.getContentResolver();
        // An existing row with the same path is updated rather than duplicated. A result of 0
        // means no row was found or the query failed.
        long audioId = queryAudioId(resolver, path);
        
        // From Q, apps may add items only to the external volume, whatever folder the file is in.
        Uri contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.getContentUriForPath(path);
        if (contentUri == null) {
            return false;
        }

        Uri resultUri;
        // The update matches rows by the DATA path. update() returns a row count, not a URI, so
        // the item URI is built from the queried id.
        if (audioId > 0L) {
            resolver.update(contentUri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            resultUri = ContentUris.withAppendedId(contentUri, audioId);
        } else {
            resultUri = resolver.insert(contentUri, values);
        }

        // defaultUri only decides the pre-Q branch. On Q and later it is not consulted.
        Uri defaultUri = RingtoneManager.getValidRingtoneUri(context);
        if (resultUri != null) {
            // On Q and later, the file bytes are copied into a new MediaStore item with an 8192-byte
            // buffer; an item already indexed for this path is the file itself and is not written.
            // Any failure, including in the copy, returns false and leaves the default tone unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileInputStream fis = null;
                OutputStream fos = null;
                try {
                    if (audioId <= 0L) {
                        fis = new FileInputStream(file);
                        fos = resolver.openOutputStream(resultUri);
                        StreamUtil.copy(fis, fos, 8192);
                    }
                    RingtoneManager.setActualDefaultRingtoneUri(context, type, resultUri);
                    return true;
                } catch (Throwable e) {
                    return false;
                } finally {
                    CloseUtils.closeQuietly(fis);
                    CloseUtils.closeQuietly(fos);
                }
            } else if (defaultUri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(context, type, resultUri);
                return true;
            }
        }
        
        return false;
    }

    /** Sets the given URI as the default ringtone based on type. */
    public static boolean setRingtoneFromUri(Context context, int type, Uri uri) {
        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
    
    /** Removes extension from filename. */
    private static String stripExtension(String filename) {
        // Examples: "song.mp3" becomes "song", "a.b.ogg" becomes "a.b", and ".hidden" becomes "".
        // A name with no dot, or an empty name, gives "Unknown".
        if (!TextUtils.isEmpty(filename)) {
            int dotIndex = filename.lastIndexOf(".");
            if (dotIndex > -1) {
                return filename.substring(0, dotIndex);
            }
        }
        return "Unknown";
    }
    
    /** MIME type from the extension, e.g. "audio/mpeg" for "song.mp3"; "audio/*" when unknown. */
    private static String getMimeType(String filename) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileNames.getExtension(filename, "").toLowerCase());
        return mime != null ? mime : "audio/*";
    }

    /** Queries MediaStore for audio ID associated with a file path. */
    private static long queryAudioId(ContentResolver resolver, String path) {
        Cursor cursor = null;
        try {
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
            cursor = resolver.query(contentUri, 
                    new String[]{MediaStore.Audio.Media._ID}, 
                    MediaStore.Audio.Media.DATA + " = ?", 
                    new String[]{path}, null);
            
            // Only the first matching row is used.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Throwable ignored) {
        } finally {
            if (cursor != null) {
                CloseUtils.closeQuietly(cursor);
            }
        }
        // 0 means not found, and the caller treats only ids above 0 as existing.
        return 0L;
    }
}
