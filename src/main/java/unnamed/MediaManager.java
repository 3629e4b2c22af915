package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import vn.tormeto.app.ringtone.model.AudioParameters;

/**
 * Cache of the file list's AudioParameters by path, kept in a small SQLite table so a second
 * open reads only the files it has not seen. One instance per process; every method may run on
 * any thread.
 */
public class MediaManager {

    private static final String DATABASE_NAME = "media_cache.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE = "audio";
    private static final String COLUMN_PATH = "path";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_ARTIST = "artist";
    private static final String COLUMN_ALBUM = "album";
    private static final String COLUMN_GENRE = "genre";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_FILE_SIZE = "file_size";
    private static final String COLUMN_DATE_ADDED = "date_added";
    private static final String COLUMN_READABLE = "readable";

    private static MediaManager instance;

    private final SQLiteOpenHelper helper;

    public static synchronized MediaManager getInstance(Context context) {
        if (instance == null) {
            instance = new MediaManager(context.getApplicationContext());
        }
        return instance;
    }

    private MediaManager(Context context) {
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + COLUMN_PATH + " TEXT PRIMARY KEY, "
                        + COLUMN_TITLE + " TEXT, "
                        + COLUMN_ARTIST + " TEXT, "
                        + COLUMN_ALBUM + " TEXT, "
                        + COLUMN_GENRE + " TEXT, "
                        + COLUMN_DURATION + " INTEGER, "
                        + COLUMN_FILE_SIZE + " INTEGER, "
                        + COLUMN_DATE_ADDED + " INTEGER, "
                        + COLUMN_READABLE + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only a cache: it is dropped and filled again.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        };
    }

    /**
     * Returns the cached items for the given paths, in the order of the list, and removes each
     * path it returns from the list, so the list is left with the paths still to be read. A cached
     * path whose file is gone goes into removeList. An entry whose file has been written again
     * since (another modification time) is not returned, so its path is read again.
     */
    public synchronized ArrayList<AudioParameters> loadCached(List<String> paths, List<String> removeList) {
        ArrayList<AudioParameters> result = new ArrayList<>();
        Map<String, AudioParameters> cached = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                AudioParameters params = fromCursor(cursor);
                cached.put(params.getPath(), params);
            }
        } catch (Throwable ignored) {
        } finally {
            CloseUtils.closeQuietly(cursor);
        }

        Iterator<String> iterator = paths.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            AudioParameters params = cached.remove(path);
            if (params != null && new File(path).lastModified() == params.getDateAdded()) {
                result.add(params);
                iterator.remove();
            }
        }
        for (String path : cached.keySet()) {
            if (!new File(path).exists()) {
                removeList.add(path);
            }
        }
        return result;
    }

    /** Stores every item, replacing the entry already held for the same path. */
    public synchronized void saveAll(List<AudioParameters> list) {
        if (ListUtils.isEmpty(list)) {
            return;
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (AudioParameters params : list) {
                    db.insertWithOnConflict(TABLE, null, toValues(params), SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Throwable ignored) {
        }
    }

    /** Drops the entries of the given paths. */
    public synchronized void discard(List<String> paths) {
        if (ListUtils.isEmpty(paths)) {
            return;
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (String path : paths) {
                    db.delete(TABLE, COLUMN_PATH + "=?", new String[]{path});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Throwable ignored) {
        }
    }

    /** Replaces the entry held under oldPath (e.g. before a rename) with params, under its own path. */
    public synchronized void updateParameters(String oldPath, AudioParameters params) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete(TABLE, COLUMN_PATH + "=?", new String[]{oldPath});
                db.insertWithOnConflict(TABLE, null, toValues(params), SQLiteDatabase.CONFLICT_REPLACE);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Throwable ignored) {
        }
    }

    /** Drops the entry of one path. */
    public void removeParameters(String path) {
        discard(Collections.singletonList(path));
    }

    private static ContentValues toValues(AudioParameters params) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PATH, params.getPath());
        values.put(COLUMN_TITLE, params.getTitle());
        values.put(COLUMN_ARTIST, params.getArtist());
        values.put(COLUMN_ALBUM, params.getAlbum());
        values.put(COLUMN_GENRE, params.getGenre());
        values.put(COLUMN_DURATION, params.getDuration());
        values.put(COLUMN_FILE_SIZE, params.getFileSize());
        values.put(COLUMN_DATE_ADDED, params.getDateAdded());
        values.put(COLUMN_READABLE, params.isReadable() ? 1 : 0);
        return values;
    }

    private static AudioParameters fromCursor(Cursor cursor) {
        AudioParameters params = new AudioParameters();
        params.setPath(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PATH)));
        params.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE)));
        params.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ARTIST)));
        params.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ALBUM)));
        params.setGenre(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_GENRE)));
        params.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DURATION)));
        params.setEndTime(params.getDuration());
        params.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_FILE_SIZE)));
        params.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DATE_ADDED)));
        params.setReadable(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_READABLE)) != 0);
        return params;
    }
}
