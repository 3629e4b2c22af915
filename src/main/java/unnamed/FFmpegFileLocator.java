/*
 * Resolves the bundled binary as a fixed file name inside the app's native library directory. When
 * that directory is empty it falls back to a "lib" directory beside the files directory. It
 * returns null when the context is null or neither directory is known.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Locates the bundled FFmpeg binary in the app's native library directory.
 */
class FFmpegFileLocator {
    static File locate(Context context) {
        File ffmpegFile = null;
        if (context != null) {
            String nativeLibDir = context.getApplicationInfo().nativeLibraryDir;
            if (TextUtils.isEmpty(nativeLibDir)) {
                String dataDir = context.getFilesDir().getParent();
                if (!TextUtils.isEmpty(dataDir)) {
                    File libDir = new File(dataDir, "lib");
                    nativeLibDir = libDir.getAbsolutePath();
                }
            }
            if (!TextUtils.isEmpty(nativeLibDir)) {
                // The File is only built here; whether it exists or can run is left to the caller.
                ffmpegFile = new File(nativeLibDir, "lib..ffmpeg..so");
            }
        }
        return ffmpegFile;
    }
}
