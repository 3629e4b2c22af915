/*
 * Base for the media loaders, holding the context, the LoaderManager, a Handler and the active
 * loader id used by subclasses and their inner classes. MediaLoaderCallbacks carries the title and
 * listener. CursorReader wraps a cursor with column lookups that never throw. ResultPoster carries
 * a finished folder list onto the handler's thread.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MediaLoader {
    Context context;
    /**
     * A Handler made with no Looper argument binds to the constructing thread's Looper. The
     * constructor must therefore run on a thread that has one, and posted results run there.
     */
    final Handler handler;
    final LoaderManager loaderManager;
    /**
     * Written by each subclass's load and read again when the loader is destroyed after delivery.
     */
    int loaderId;

    public MediaLoader(Context context, LoaderManager loaderManager) {
        this.context = context;
        this.loaderManager = loaderManager;
        handler = new Handler();
    }

    public abstract void load(int loaderId, Bundle bundle, MediaLoadListener onMediaLoadListener);

    abstract class MediaLoaderCallbacks implements LoaderManager
            .LoaderCallbacks<Cursor> {
        String title;
        MediaLoadListener listener;

        MediaLoaderCallbacks(String title, MediaLoadListener listener) {
            this.title = title;
            this.listener = listener;
        }

        /**
         * Declared final, so no subclass can act on reset; nothing is done here.
         */
        @Override
        public final void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {

        }
    }

    abstract class CursorReader implements Runnable {
        final Cursor cursor;
        /**
         * Maps column names to cursor indexes; filled on first lookup and cleared by the posted
         * result.
         */
        final Map<String, Integer> columnCache;

        CursorReader(Cursor cursor) {
            this.cursor = cursor;
            columnCache = new ConcurrentHashMap<>();
        }

        /**
         * A cursor error counts as "no row", which ends the caller's read loop instead of
         * throwing.
         */
        boolean moveFirst() {
            boolean moved = false;
            try {
                moved = cursor.moveToFirst();
            } catch (Throwable ignored) {
            }
            return moved;
        }

        boolean moveNext() {
            boolean moved = false;
            try {
                moved = cursor.moveToNext();
            } catch (Throwable ignored) {
            }
            return moved;
        }

        private int columnIndex(String columnName) {
            int index = -1;

            // The cache is tried first; an index is stored only when the lookup below finds the
            // column.
            if (columnCache.containsKey(columnName)) {
                Integer cachedIndex = columnCache.get(columnName);
                if (cachedIndex != null)
                    index = cachedIndex;
            }

            if (index == -1) {
                try {
                    // getColumnIndexOrThrow throws IllegalArgumentException for a column not in
                    // the cursor; it is caught and the index stays -1.
                    index = cursor.getColumnIndexOrThrow(columnName);
                    if (index > -1) {
                        columnCache.put(columnName, index);
                    }
                } catch (Throwable ignored) {
                }
            }

            return index;
        }

        /**
         * A missing column yields 0 here, 0 from getLong and "" from getString. A column that is
         * present but holds SQL NULL is still read from the cursor, so getString can then return
         * null.
         */
        int getInt(String columnName) {
            int index = columnIndex(columnName);
            if (index > -1) {
                return cursor.getInt(index);
            }
            return 0;
        }

        long getLong(String columnName) {
            int index = columnIndex(columnName);
            if (index > -1) {
                return cursor.getLong(index);
            }
            return 0;
        }

        String getString(String columnName) {
            int index = columnIndex(columnName);
            if (index > -1) {
                return cursor.getString(index);
            }
            return "";
        }
    }

    /**
     * Holds the list built on the worker thread so the Runnable posted to the handler can deliver
     * it.
     */
    abstract class ResultPoster implements Runnable {
        final ArrayList<FolderItem> items;

        ResultPoster(ArrayList<FolderItem> items) {
            this.items = items;
        }
    }
}
