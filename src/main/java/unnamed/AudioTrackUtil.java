package unnamed;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

/**
 * Helper for audio track detection.
 */
public class AudioTrackUtil {

    /** Finds the first audio track in the media file. */
    public static MediaFormat findAudioTrack(MediaExtractor extractor) {
        int count = extractor.getTrackCount();
        // Returns the first track whose MIME starts with "audio/", or null if there is none. Every
        // track is expected to carry KEY_MIME.
        for (int i = 0; i < count; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                return format;
            }
        }
        return null;
    }

    /** Checks if the MIME type is AAC, which can be stream-copied. */
    public static boolean isAacMime(String mime) {
        return AudioMime.isAac(mime);
    }

    /** Checks if the media format is an AAC track. */
    public static boolean isAacFormat(MediaFormat format) {
        // A null format or an empty MIME gives false without asking AudioMime.
        if (format != null) {
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (!TextUtils.isEmpty(mime)) {
                return isAacMime(mime);
            }
        }
        return false;
    }
}
