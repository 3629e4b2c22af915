package unnamed;

import android.text.TextUtils;

/**
 * Parts of a file name taken from a path.
 */
public class FileNames {

    /**
     * The name without folder and extension, e.g. "song" for "/sdcard/Music/song.mp3".
     */
    public static String getBaseName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension without its dot, e.g. "mp3" for "/sdcard/Music/song.mp3", or defaultValue
     * when the name has none.
     */
    public static String getExtension(String path, String defaultValue) {
        if (TextUtils.isEmpty(path)) {
            return defaultValue;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : defaultValue;
    }
}
