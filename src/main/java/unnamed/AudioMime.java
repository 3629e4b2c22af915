package unnamed;

import java.util.Locale;

/**
 * Audio MIME types as MediaExtractor reports them.
 */
public class AudioMime {

    /** AAC, in MP4/M4A/3GP containers and in ADTS files alike. */
    public static final String AAC = "audio/mp4a-latm";

    /**
     * True only for a track that can be stream-copied into an .aac file, i.e. AAC.
     */
    public static boolean isAac(String mime) {
        return AAC.equalsIgnoreCase(mime) || "audio/aac".equalsIgnoreCase(mime);
    }

    /**
     * A short label for the MIME type, e.g. "AAC" for audio/mp4a-latm; other types give their
     * subtype in capitals, e.g. "X-WAV" for audio/x-wav.
     */
    public static String getDisplayName(String mime) {
        String type = mime.toLowerCase(Locale.US);
        if (isAac(type)) {
            return "AAC";
        } else if (type.equals("audio/mpeg")) {
            return "MP3";
        } else if (type.equals("audio/3gpp")) {
            return "AMR-NB";
        } else if (type.equals("audio/amr-wb")) {
            return "AMR-WB";
        } else if (type.equals("audio/raw")) {
            return "PCM";
        }
        int slash = type.indexOf('/');
        return type.substring(slash + 1).toUpperCase(Locale.US);
    }
}
