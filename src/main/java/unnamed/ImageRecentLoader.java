package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import java.util.ArrayList;

public class ImageRecentLoader extends MediaLoader {
    /**
     * Columns the row loop reads; a column not listed here makes CursorReader return 0 or an empty
     * string for it.
     */
    private final static String[] PROJECTION = new String[]{
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.SIZE
    };

    public ImageRecentLoader(Context context, LoaderManager loaderManager) {
        super(context, loaderManager);
    }

    @Override
    public void load(int loaderId, Bundle bundle, MediaLoadListener loadListener) {
        // Kept in the shared field so the posted result can destroy this same loader; another load
        // call overwrites it.
        this.loaderId = loaderId;
        // The localized string becomes the name of the all-images entry.
        loaderManager.initLoader(loaderId, bundle, new ImageLoaderCallbacks(context.getString(
                AppResources.StringIds.mp_recently), loadListener));
    }

    private class ImageLoaderCallbacks extends MediaLoaderCallbacks {
        ImageLoaderCallbacks(String title, MediaLoadListener onMediaLoadListener) {
            super(title, onMediaLoadListener);
        }

        @Override
        public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            android.support.v4.content.CursorLoader cursorLoader = new android.support.v4.content.CursorLoader(
                    context);
            cursorLoader.setProjection(PROJECTION);
            cursorLoader.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Three placeholders bound in order to the three MIME strings below, so a row matches
            // any one of them.
            cursorLoader.setSelection(MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media
                    .MIME_TYPE + "=? ");
            cursorLoader.setSelectionArgs(new String[]{"image/jpeg", "image/png", "image/jpg"});
            // Newest first, so the first row met for a bucket is its most recent image.
            cursorLoader.setSortOrder(MediaStore.Images.Media.DATE_ADDED + " DESC");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
            processCursor(loader, cursor);
        }

        public void processCursor(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
            // A null cursor is reported as a null list, while a query with no rows ends up as an
            // empty list.
            if (cursor == null) {
                loaderManager.destroyLoader(loaderId);
                if (listener != null) {
                    listener.onMediaLoaded(null);
                }
                return;
            }
            // Rows are read off the calling thread; the cursor stays open because the loader is
            // destroyed only in the posted result.
            new Thread(new CursorReader(cursor) {
                @Override
                public void run() {
                    ArrayList<FolderItem> items = new ArrayList<>();
                    FolderItem allItem = new FolderItem("_all_", title);
                    boolean moved = moveFirst();
                    while (moved) {
                        try {
                            int id = getInt(MediaStore.Images.ImageColumns._ID);
                            // Grouping uses MediaStore's bucket id and display name rather than
                            // the file path.
                            String folderId = getString(MediaStore.Images.ImageColumns.BUCKET_ID);
                            String folderName = getString(MediaStore.Images.ImageColumns
                                    .BUCKET_DISPLAY_NAME);
                            String path = getString(MediaStore.Images.ImageColumns.DATA);
                            long size = getLong(MediaStore.Images.ImageColumns.SIZE);
                            long dateAdded = getLong(MediaStore.Images.ImageColumns.DATE_ADDED);
                            // Rows of size 0 or 1, or with an empty path or bucket id, add nothing
                            // to any folder or to the all-images entry.
                            if (size > 1) {
                                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(folderId)) {
                                    FolderItem folderItem = new FolderItem(folderId, folderName);
                                    // ArrayList.indexOf matches through FolderItem.equals, so this
                                    // freshly built probe can find a bucket already in the list.
                                    int idx = items.indexOf(folderItem);
                                    if (idx == -1) {
                                        // Only a bucket's first row, its newest, sets the
                                        // thumbnail and date.
                                        folderItem.setThumbnailPath(path);
                                        folderItem.setDateAdded(dateAdded);
                                        folderItem.addImage(id, path, size);
                                        items.add(folderItem);
                                    } else {
                                        idx = items.indexOf(folderItem);
                                        if (idx > -1) {
                                            folderItem = items.get(idx);
                                            folderItem.addImage(id, path, size);
                                        }
                                    }
                                    // Each accepted image also goes into the all-images entry.
                                    allItem.addImage(id, path, size);
                                }
                            }
                            moved = moveNext();
                        } catch (Throwable e) {
                            break;
                        }
                    }
                    ArrayList<MediaItem> mediaItems = allItem.getMediaItems();
                    // The all-images entry is inserted at index 0 only when it holds items.
                    if (mediaItems != null && mediaItems.size() > 0) {
                        allItem.setThumbnailPath(mediaItems.get(0).getPath());
                        items.add(0, allItem);
                    }
                    handler.post(new ResultPoster(items) {
                        @Override
                        public void run() {
                            // Destroying the loader only after reading lets the cursor be released
                            // once it is no longer used. It also makes a later load with the same
                            // id run a new query.
                            loaderManager.destroyLoader(loaderId);
                            columnCache.clear();
                            if (listener != null) {
                                listener.onMediaLoaded(items);
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
