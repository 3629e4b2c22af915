package unnamed;

import java.util.ArrayList;

/**
 * A folder (or media bucket) of the picker with its media items. Two folders are equal when their
 * ids are, which lets the loaders find a folder already made from an earlier row.
 */
public class FolderItem {
    private final String id;
    private final String name;
    private String thumbnailPath;
    private final ArrayList<MediaItem> mediaItems = new ArrayList<>();

    public FolderItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * The loaders give each folder its newest date; the picker shows folders in the loaders' order,
     * so the date is not kept.
     */
    public void setDateAdded(long dateAdded) {
    }

    /**
     * Appends an audio or video item.
     */
    public void addMedia(long id, String path, long duration, long size) {
        mediaItems.add(new MediaItem(id, path, duration, size));
    }

    /**
     * Appends an image, which has no duration.
     */
    public void addImage(long id, String path, long size) {
        addMedia(id, path, 0L, size);
    }

    /**
     * Inserts an item at the index, e.g. 0 for a photo just taken.
     */
    public void addItem(int index, long id, String path, long duration, long size) {
        mediaItems.add(index, new MediaItem(id, path, duration, size));
    }

    public ArrayList<MediaItem> getMediaItems() {
        return mediaItems;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof FolderItem))
            return false;
        FolderItem other = (FolderItem) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
