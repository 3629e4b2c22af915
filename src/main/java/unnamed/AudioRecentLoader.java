/*
 * Queries the device's audio files, newest first, through a LoaderManager cursor loader. It then
 * groups them on a background thread into one FolderItem per parent directory. load registers the
 * callbacks under the given id. When the cursor arrives, processCursor reads each row through the
 * CursorReader helpers and builds the folder list with an all-files entry at the front. It posts
 * that list back through the handler. The loader is destroyed after each delivery, so each load
 * call runs one query.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class AudioRecentLoader extends MediaLoader {
    /**
     * Columns the row loop reads; a column not listed here makes CursorReader return 0 or an empty
     * string for it.
     */
    private final static String[] PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION
    };

    public AudioRecentLoader(Context context, LoaderManager loaderManager) {
        super(context, loaderManager);
    }

    @Override
    public void load(int loaderId, Bundle bundle, MediaLoadListener onMediaLoadListener) {
        // Kept in the shared field so the posted result can destroy this same loader; another load
        // call overwrites it.
        this.loaderId = loaderId;
        // The localized string becomes the name of the all-files entry built in processCursor.
        loaderManager.initLoader(loaderId, bundle, new AudioLoaderCallbacks(context.getString(
                AppResources.StringIds.mp_recently), onMediaLoadListener));
    }

    private class AudioLoaderCallbacks extends MediaLoaderCallbacks {
        AudioLoaderCallbacks(String title, MediaLoadListener
                onMediaLoadListener) {
            super(title, onMediaLoadListener);
        }

        @Override
        public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            // The default filter drops rows whose duration is zero or unknown. A "where" string in
            // the bundle replaces this filter entirely rather than adding to it.
            String selection = MediaStore.Audio.Media.DURATION + " > 0 ";
            if (bundle != null)
                selection = bundle.getString("where", selection);
            android.support.v4.content.CursorLoader cursorLoader = new android.support.v4.content.CursorLoader(
                    context);
            cursorLoader.setProjection(PROJECTION);
            cursorLoader.setUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            cursorLoader.setSelection(selection);
            // Newest first, so the first row met for any folder is that folder's most recent file.
            cursorLoader.setSortOrder(MediaStore.Audio.Media.DATE_ADDED + " DESC");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
            processCursor(loader, cursor);
        }

        public void processCursor(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
            // A null cursor is reported as a null list, while a query with no matching rows ends
            // up as an empty list.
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
                            int id = getInt(MediaStore.Audio.Media._ID);
                            String path = getString(MediaStore.Audio.Media.DATA);
                            long size = getLong(MediaStore.Audio.Media.SIZE);
                            long dateAdded = getLong(MediaStore.Audio.Media.DATE_ADDED);
                            long duration = getLong(MediaStore.Audio.Media.DURATION);
                            // Rows of size 0 or 1, or with an empty path, add nothing to any
                            // folder or to the all-files entry.
                            if (size > 1) {
                                if (!TextUtils.isEmpty(path)) {
                                    File file = new File(path);
                                    String folderPath = file.getParent();
                                    // A path with no parent cannot be grouped, so the row is
                                    // skipped; moveNext runs before continue so the loop still
                                    // advances.
                                    if (TextUtils.isEmpty(folderPath)) {
                                        moved = moveNext();
                                        continue;
                                    }
                                    String folderName = new File(folderPath).getName();
                                    // Folders are keyed by the full parent path. For example,
                                    // "/sdcard/Music/a.mp3" gives folder name "Music" and id "_"
                                    // plus the hashCode of "/sdcard/Music". Same-named folders in
                                    // different places therefore stay apart.
                                    String folderId = "_" + folderPath.hashCode();
                                    FolderItem folderItem = new FolderItem(folderId, folderName);
                                    // ArrayList.indexOf matches through FolderItem.equals, so this
                                    // freshly built probe can find a folder already in the list.
                                    int idx = items.indexOf(folderItem);
                                    if (idx == -1) {
                                        // Only the first row seen for a folder, which is its
                                        // newest, sets the folder's thumbnail and date.
                                        folderItem.setThumbnailPath(path);
                                        folderItem.setDateAdded(dateAdded);
                                        folderItem.addMedia(id, path, duration, size);
                                        items.add(folderItem);
                                    } else {
                                        idx = items.indexOf(folderItem);
                                        if (idx > -1) {
                                            folderItem = items.get(idx);
                                            folderItem.addMedia(id, path, duration, size);
                                        }
                                    }
                                    // Each accepted row also goes into the all-files entry,
                                    // whichever folder it belongs to.
                                    allItem.addMedia(id, path, duration, size);
                                }
                            }
                            moved = moveNext();
                        } catch (Throwable e) {
                            break;
                        }
                    }
                    ArrayList<MediaItem> mediaItems = allItem.getMediaItems();
                    // The all-files entry is inserted at index 0 only when it holds items.
                    if (mediaItems != null && mediaItems.size() > 0) {
                        allItem.setThumbnailPath(mediaItems.get(0).getPath());
                        items.add(0, allItem);
                    }
                    // The Runnable runs on the thread whose Looper the handler was created with.
                    handler.post(new ResultPoster(items) {
                        @Override
                        public void run() {
                            // Destroying the loader only now lets the cursor be released after
                            // reading is finished. It also makes a later load with the same id run
                            // a new query.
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
