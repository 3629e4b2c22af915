package vn.tormeto.app.ringtone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of the media framework in tests: media made with ffmpeg, and made known to
 * Robolectric's MediaStore, MediaExtractor, MediaPlayer and MediaMetadataRetriever.
 */
public final class TestMedia {

    private static final Map<String, String> MIMES = new HashMap<>();

    static {
        MIMES.put("aac", "audio/mp4a-latm");
        MIMES.put("mp3", "audio/mpeg");
        MIMES.put("opus", "audio/opus");
        MIMES.put("vorbis", "audio/vorbis");
        MIMES.put("pcm_s16le", "audio/raw");
    }

    private TestMedia() {
    }

    /** Runs ffmpeg (quiet, overwriting) with the given arguments; fails on a non-zero exit. */
    public static void ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = read(process);
        if (process.waitFor() != 0) {
            throw new IllegalStateException(command + ": " + output);
        }
    }

    /** Makes a tone of the given length; the codec follows the file's extension. */
    public static File makeAudio(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        return register(file);
    }

    /** Makes a small video with an AAC audio track (MP2 in an MPEG-PS .mpg/.mpeg) of the given length. */
    public static File makeVideo(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "mpeg4", "-c:a", file.getName().matches("(?i).*\\.mpe?g") ? "mp2" : "aac",
                "-shortest", file.getPath());
        return register(file);
    }

    /**
     * Adds a file to the device's MediaStore (audio or video table) the way the provider allows:
     * the provider names the file, then the media is made at that path.
     */
    public static File addToMediaStore(Uri table, String folder, String name, int seconds) throws Exception {
        boolean video = table.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.DURATION, seconds * 1000L);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(table, values);
        File file;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        if (video) {
            makeVideo(file, seconds);
        } else {
            makeAudio(file, seconds);
        }
        // what the device's media scanner fills in: the size and the folder's bucket
        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.MediaColumns.SIZE, file.length());
        scanned.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(file.getParent().toLowerCase().hashCode()));
        resolver.update(uri, scanned, null, null);
        return file;
    }

    /** Tells the media framework stand-ins what ffprobe finds in the file. */
    public static File register(File file) throws Exception {
        Map<String, String> info = probe(file);
        DataSource source = DataSource.toDataSource(file.getPath());
        long durationMs = Math.round(Double.parseDouble(info.get("duration")) * 1000);
        String mime = MIMES.get(info.get("codec_name"));
        MediaFormat format = MediaFormat.createAudioFormat(mime != null ? mime : "audio/unknown",
                Integer.parseInt(info.get("sample_rate")), Integer.parseInt(info.get("channels")));
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        if (info.containsKey("bit_rate") && !"N/A".equals(info.get("bit_rate"))) {
            format.setInteger(MediaFormat.KEY_BIT_RATE, Integer.parseInt(info.get("bit_rate")));
        }
        ShadowMediaExtractor.addTrack(source, format, new byte[0]);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mime);
        if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE,
                    String.valueOf(format.getInteger(MediaFormat.KEY_BIT_RATE)));
        }
        return file;
    }

    /** Duration of a media file in ms, as ffprobe reads it. */
    public static long durationMs(File file) throws Exception {
        return Math.round(Double.parseDouble(probe(file).get("duration")) * 1000);
    }

    /** ffprobe's view of the first audio stream and the container, as key=value pairs. */
    public static Map<String, String> probe(File file) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0",
                "-show_entries", "stream=codec_name,sample_rate,channels,bit_rate:format=duration,nb_streams",
                "-of", "default=nw=1", file.getPath()).redirectErrorStream(true).start();
        Map<String, String> info = new HashMap<>();
        for (String line : read(process).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0 && !info.containsKey(line.substring(0, eq))) {
                info.put(line.substring(0, eq), line.substring(eq + 1).trim());
            }
        }
        process.waitFor();
        return info;
    }

    private static String read(Process process) throws Exception {
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        return out.toString();
    }
}
