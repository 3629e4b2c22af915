package unnamed;

import android.media.MediaMetadataRetriever;

import java.io.File;

import vn.tormeto.app.ringtone.model.AudioParameters;

/**
 * Reads what the file list shows of an audio file: name, size, modification time, duration and a
 * bitrate label.
 */
public class AudioInfoReader {

    public static AudioParameters readPath(String path, String unknownLabel) {
        return readFile(new File(path), unknownLabel);
    }

    /**
     * Returns null for a missing file or one the retriever cannot open. The title is the file name
     * with its extension, the album carries the bitrate label such as "128kbps" (unknownLabel when
     * the file does not tell), and dateAdded is the modification time.
     */
    public static AudioParameters readFile(File file, String unknownLabel) {
        if (!file.isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            // Milliseconds; a missing or bad value leaves 0.
            long duration = ParseUtil.parseIntOrDefault(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
            // Bits per second, so 128000 becomes 128.
            int bitrate = ParseUtil.parseIntOrDefault(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE), 0);

            AudioParameters params = new AudioParameters();
            params.setPath(file.getPath());
            params.setTitle(file.getName());
            params.setAlbum(bitrate > 0 ? (bitrate / 1000) + "kbps" : unknownLabel);
            params.setFileSize(file.length());
            params.setDateAdded(file.lastModified());
            params.setDuration(duration);
            params.setEndTime(duration);
            params.setReadable(duration > 0);
            return params;
        } catch (Throwable e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Throwable ignored) {
            }
        }
    }
}
