package unnamed;

import java.io.File;

/**
 * One picked-from media file: its media store id, path, duration in milliseconds (0 for images)
 * and size in bytes.
 */
public class MediaItem {
    private final long id;
    private final String path;
    private final long duration;
    private final long size;

    public MediaItem(long id, String path, long duration, long size) {
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.size = size;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The file name of the path, or an empty string without a path.
     */
    public String getName() {
        return path == null ? "" : new File(path).getName();
    }

    /**
     * The duration as "mm:ss" or "hh:mm:ss".
     */
    public String getDurationText() {
        return TimeFormatter.formatDuration(duration);
    }
}
