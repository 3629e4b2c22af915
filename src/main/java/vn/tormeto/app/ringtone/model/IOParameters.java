/*
 * Holds the file-level details of one media item (path, tags, size, duration, flags, and a start
 * and end time) and writes them to and reads them from an Android Parcel. getMode clamps the
 * stored mode to 1 or 2. getPlayLength uses hasValidRange to choose between the start-to-end span
 * and the full duration. Subclasses also call the package-private Parcel constructor through
 * super(in), so any field added here must be written in writeToParcel and read at the same
 * position in that constructor.
 */
package vn.tormeto.app.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IOParameters implements Parcelable {

    private String path;
    private String title;
    private String artist;
    private String album;
    private String genre;
    private String thumbnailPath;
    private String comment;
    private String copyright;
    private int mode;

    private boolean looping;
    private boolean selected;
    private boolean readable;
    private boolean editable;

    private long fileSize;
    private long duration;
    private long dateAdded;
    private long startTime;
    private long endTime;

    public IOParameters() {
    }

    public void setFields(String path, String title, String artist, String album, String genre, long duration, long fileSize, boolean readable, boolean editable) {
        this.album = album;
        this.genre = genre;
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.fileSize = fileSize;
        this.readable = readable;
        this.editable = editable;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return genre;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbum() {
        return album;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        // Only 1 and 2 come back as stored; any other value, including the default 0, reads as 2,
        // e.g. 3 gives 2.
        return mode >= 1 && mode <= 2 ? mode : 2;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    // phạm vi thời gian của âm thanh

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    /**
     * kiểm tra thời gian bắt đầu và kết thúc
     * thời gian kết thúc phải lớn hơn thời gian bắt đầu
     * nếu thời gian bắt đầu = 0 thì thời gian kết thúc phải < thời lượng
     * nếu thời gian bắt đầu > 0 thì thời gian kết thúc phải <= thời lượng
     */
    public boolean hasValidRange() {
        // With duration 30000, start 0 and end 30000 fails because a range from the very start
        // must end before the duration, while start 1000 and end 30000 passes. An end equal to the
        // start fails, and so does any negative start.
        if ((startTime == 0) && (endTime > startTime) && (endTime < duration)) {
            return true;
        } else if ((startTime > 0) && (endTime > startTime) && (endTime <= duration)) {
            return true;
        }
        return false;
    }

    public long getPlayLength() {
        // The span is used only for a valid range, e.g. start 1000 and end 5000 give 4000;
        // otherwise the whole duration is returned.
        return hasValidRange() ? endTime - startTime : duration;
    }

    /* Parcelable implementations */

    IOParameters(Parcel in) {
        // Java evaluates arguments left to right, so the nine reads take path, title, artist,
        // album, genre, duration, file size, readable and editable in the order writeToParcel
        // writes them.
        setFields(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readLong(),
                in.readLong(), in.readByte() != 0, in.readByte() != 0);
        setDateAdded(in.readLong());
        setThumbnailPath(in.readString());
        setMode(in.readInt());
        setComment(in.readString());
        setCopyright(in.readString());
        setSelected(in.readByte() != 0);
        setStartTime(in.readLong());
        setEndTime(in.readLong());
        setLooping(in.readByte() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getPath());
        dest.writeString(getTitle());
        dest.writeString(getArtist());
        dest.writeString(getAlbum());
        dest.writeString(getGenre());
        dest.writeLong(getDuration());
        dest.writeLong(getFileSize());
        dest.writeByte((byte) (isReadable() ? 1 : 0));
        dest.writeByte((byte) (isEditable() ? 1 : 0));
        dest.writeLong(getDateAdded());
        dest.writeString(getThumbnailPath());
        // Writes the clamped mode, so an unset or out-of-range mode arrives in the copy as 2.
        dest.writeInt(getMode());
        dest.writeString(getComment());
        dest.writeString(getCopyright());
        dest.writeByte((byte) (isSelected() ? 1 : 0));
        dest.writeLong(getStartTime());
        dest.writeLong(getEndTime());
        dest.writeByte((byte) (isLooping() ? 1 : 0));
    }

    /**
     * Rebuilds plain IOParameters only; AudioParameters has its own CREATOR that also reads its
     * extra fields.
     */
    public static final Parcelable.Creator<IOParameters> CREATOR = new Parcelable.Creator<IOParameters>() {

        @Override
        public IOParameters createFromParcel(Parcel source) {
            return new IOParameters(source);
        }

        @Override
        public IOParameters[] newArray(int size) {
            return new IOParameters[size];
        }
    };
}
