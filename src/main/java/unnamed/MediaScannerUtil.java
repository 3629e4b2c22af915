package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media scanner about a file that was written, renamed or removed, so MediaStore
 * follows the folder.
 */
public class MediaScannerUtil {

    /**
     * Scans one path. A path whose file is gone lets the scanner drop its MediaStore entry.
     */
    public static void scanFile(Context context, String path) {
        // The application context, so a finished activity is not held by the scanner's connection.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
