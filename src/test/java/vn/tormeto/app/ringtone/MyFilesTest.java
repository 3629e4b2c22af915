/*
 * Tests the screen that lists the cutter's output folder. Each test writes short tone files with
 * chosen modification times into `dir`, builds ManagerRingtoneActivity, and waits for its rows,
 * which are read on a worker thread and posted to the main looper. Row popups are opened and
 * picked through the window manager's root views. The tests then check three things: the files on
 * disk, the rows and playing position of the adapter, and the entries the MediaManager cache keeps
 * or drops. Clicks post their work, so every step that changes the list is followed by an `idle()`
 * or a polling loop before anything is asserted.
 */
package vn.tormeto.app.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.MediaManager;
import unnamed.StorageUtil;
import unnamed.StringUtils;
import unnamed.TimeFormatter;
import vn.tormeto.app.ringtone.activity.ManagerRingtoneActivity;
import vn.tormeto.app.ringtone.activity.RingdroidEditActivity;
import vn.tormeto.app.ringtone.activity.RingtoneActivity;
import vn.tormeto.app.ringtone.model.AudioParameters;
import vn.tormeto.app.ringtone.tabview.AudioAdapter;

/** Issue 6: My files lists the cutter's output folder; its popup renames and deletes, the cache follows. */
@RunWith(RobolectricTestRunner.class)
public class MyFilesTest {

    /**
     * Robolectric's application, used to grant permissions, resolve strings and query the content
     * resolver.
     */
    private Application app;
    /** The folder the cutter saves into. */
    private File dir;

    @Before
    public void setUp() {
        // Runs before each test, ahead of any activity being built.
        app = RuntimeEnvironment.getApplication();
        // With both storage permissions already held, the my-files button passes the permission
        // gate without showing its dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every helper and assertion builds its paths from this folder, so the listing, renames
        // and deletes all happen in one place.
        dir = StorageUtil.getExternalDir(app, "DCIM/Ringtone");
    }

    @Test
    public void myFilesListsRenamesAndDeletesCutFiles() throws Exception {
        // The times 1000000000, 2000000000 and 3000000000 ms give the order new, mid, old when the
        // list is sorted newest first. The third file is not kept, and later checks rebuild its
        // path from `dir`.
        File old = make("old.m4a", 1000000000L);
        File mid = make("mid.mp3", 2000000000L);
        make("new.aac", 3000000000L);

        // main menu -> my files -> permission gate (held) -> interstitial stand-in -> My files
        RingtoneActivity menu = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        // The click only records the intent; Robolectric does not launch it.
        menu.findViewById(R.id.btn_my_files).performClick();
        // The test then builds the activity from that recorded intent.
        Intent started = shadowOf(menu).getNextStartedActivity();
        ManagerRingtoneActivity screen = Robolectric.buildActivity(ManagerRingtoneActivity.class, started).setup().get();
        // Blocks until at least one row is laid out, because the list is filled later from a
        // worker thread.
        RecyclerView list = waitForList(screen);

        // newest first, with name, labels, size and duration
        assertEquals(Arrays.asList("new.aac", "mid.mp3", "old.m4a"), names(list));
        // Child 1 is mid.mp3, the second newest.
        View row = list.getChildAt(1);
        // Only the tail of the label is checked: the bitrate unit, a separator and the formatted
        // size of the file.
        assertTrue(text(row, R.id.text_duration).endsWith("kbps | " + StringUtils.formatSize(mid.length())));
        // The duration column must match the duration TestMedia reads back from the same file.
        assertEquals(TimeFormatter.formatDuration(TestMedia.durationMs(mid)), text(row, R.id.text_end));

        // cut opens the edit screen on the file; open with hands the file over through the FileProvider
        popup(list, 1, R.string.text_menu_cut);
        // `getNextStartedActivity` removes the intent it returns, so each later call sees the next
        // start only.
        Intent cut = shadowOf(screen).getNextStartedActivity();
        assertEquals(RingdroidEditActivity.class.getName(), cut.getComponent().getClassName());
        // The edit screen receives the absolute path of the row's file in the "path" extra.
        assertEquals(mid.getPath(), cut.getStringExtra("path"));
        popup(list, 1, R.string.text_menu_open_with);
        // The started intent carries a content URI instead of the file path.
        Uri shared = shadowOf(screen).getNextStartedActivity().getData();
        // Querying that URI returns the OpenableColumns display name and size. The try block
        // closes the cursor.
        try (Cursor file = app.getContentResolver().query(shared, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("mid.mp3", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(mid.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }

        // rename: blank refused, an existing name refused, then renamed
        popup(list, 1, R.string.text_menu_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit_text);
        // A name made only of whitespace counts as blank, so the process button is disabled.
        name.setText(" ");
        assertFalse(dialog.findViewById(R.id.btn_process).isEnabled());
        // This name belongs to another file already in the folder.
        name.setText("old.m4a");
        dialog.findViewById(R.id.btn_process).performClick();
        // The click on process is refused with a toast naming the clashing file.
        assertEquals(app.getString(R.string.toast_cannot_rename, "old.m4a"), ShadowToast.getTextOfLatestToast());
        // Neither file was moved or overwritten.
        assertTrue(mid.exists() && old.exists());
        // The second try opens a new rename dialog from the popup.
        popup(list, 1, R.string.text_menu_rename);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("renamed.mp3");
        dialog.findViewById(R.id.btn_process).performClick();
        // The rename finishes through posted work, so the looper is drained before the disk is
        // checked.
        idle();
        File renamed = new File(dir, "renamed.mp3");
        // The old path is gone and the new name exists in the same folder.
        assertTrue(renamed.exists() && !mid.exists());

        // delete, confirmed
        popup(list, 0, R.string.text_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the delete posted by the confirm button.
        idle();
        assertFalse(new File(dir, "new.aac").exists());
        // Row 0 was new.aac. The renamed file keeps mid's place between the other two.
        assertEquals(Arrays.asList("renamed.mp3", "old.m4a"), names(list));

        // the cache holds the renamed entry and neither the old name nor the deleted file
        List<String> paths = new ArrayList<>(Arrays.asList(renamed.getPath(), old.getPath(),
                mid.getPath(), new File(dir, "new.aac").getPath()));
        // `loadCached` returns the cached entries for the requested paths and removes those paths
        // from the list. Here renamed and old are found, two entries, while the old mid path and
        // the deleted new.aac have no entry and stay.
        ArrayList<AudioParameters> cached = MediaManager.getInstance(app).loadCached(paths, new ArrayList<String>());
        assertEquals(2, cached.size());
        // The entry is stored under the new name, not carried over with the old title.
        assertEquals("renamed.mp3", cached.get(0).getTitle());
        // Only the two stale paths remain, in their original order.
        assertEquals(Arrays.asList(mid.getPath(), new File(dir, "new.aac").getPath()), paths);
        // a second open lists what the cache and the folder hold
        ManagerRingtoneActivity again = Robolectric.buildActivity(ManagerRingtoneActivity.class).setup().get();
        // A fresh activity built without an intent loads the same two rows.
        list = waitForList(again);
        assertEquals(Arrays.asList("renamed.mp3", "old.m4a"), names(list));

        // every file deleted outside the app, then a pull (it ends in the tab view's onRefresh): no rows, the hint shows
        assertTrue(renamed.delete() && old.delete());
        // Walks up from the swipe layout to the first ancestor that acts as its refresh listener,
        // the tab view, so a pull can be simulated by a direct call.
        ViewParent tab = again.findViewById(R.id.swipe_layout).getParent();
        while (!(tab instanceof SwipeRefreshLayout.OnRefreshListener)) {
            tab = tab.getParent();
        }
        ((SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
        // Polls every 10 ms, up to 500 times (about 5 s), until the adapter is empty, since the
        // refresh rereads the folder off the main thread.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() > 0; i++) {
            Thread.sleep(10);
            idle();
        }
        // A last drain lets the emptied list lay out, so the child count drops to zero.
        idle();
        assertEquals(0, list.getChildCount());
        // The empty state shows the hint view.
        assertEquals(View.VISIBLE, again.findViewById(R.id.text_hint).getVisibility());
    }

    @Test
    public void loadCachedTakesFoundPathsOutAndReportsGoneOnes() throws Exception {
        // MediaManager is a per-application singleton, so this shares the cache with the other
        // tests in the same process.
        MediaManager manager = MediaManager.getInstance(app);
        File kept = make("kept.mp3", 1000000000L);
        File rewritten = make("rewritten.mp3", 1000000000L);
        File gone = make("gone.mp3", 1000000000L);
        File other = make("other.mp3", 1000000000L);
        List<AudioParameters> all = new ArrayList<>();
        for (File file : new File[]{kept, rewritten, gone, other}) {
            // Each of the four files is read into an AudioParameters, and all of them are saved to
            // the cache in one call.
            all.add(unnamed.AudioInfoReader.readFile(file, "?"));
        }
        manager.saveAll(all);
        // A new modification time makes the cached entry for this file no longer match it.
        assertTrue(rewritten.setLastModified(2000000000L));
        // `gone` stays in the cache although its file is deleted.
        assertTrue(gone.delete());
        // This path is never written or cached.
        String fresh = new File(dir, "fresh.mp3").getPath();

        // Both lists are mutable because `loadCached` removes from the first and adds to the
        // second.
        List<String> paths = new ArrayList<>(Arrays.asList(kept.getPath(), rewritten.getPath(), fresh));
        List<String> removeList = new ArrayList<>();
        ArrayList<AudioParameters> cached = manager.loadCached(paths, removeList);
        // found and unchanged: returned and taken out; written again since, or never cached: left to read
        assertEquals(1, cached.size());
        // Only `kept` is still cached and unchanged, so it is the only entry returned.
        assertEquals(kept.getPath(), cached.get(0).getPath());
        // The rewritten file and the uncached file stay in the path list for a fresh read, in
        // their original order.
        assertEquals(Arrays.asList(rewritten.getPath(), fresh), paths);
        // cached, not asked for: reported only when its file is gone
        assertTrue(removeList.contains(gone.getPath()));
        assertFalse(removeList.contains(other.getPath()));

        // Discarding the reported paths drops them from the cache.
        manager.discard(removeList);
        removeList.clear();
        // A load with no requested paths then reports nothing for `gone`, which shows its entry
        // was removed.
        manager.loadCached(new ArrayList<String>(), removeList);
        assertFalse(removeList.contains(gone.getPath()));
    }

    @Test
    public void deletingARowAboveThePlayingOneKeepsItPlaying() throws Exception {
        // Newest first gives the rows a, b, c, so c.mp3 is at row 2.
        make("c.mp3", 1000000000L);
        make("b.mp3", 2000000000L);
        make("a.mp3", 3000000000L);
        ManagerRingtoneActivity screen = Robolectric.buildActivity(ManagerRingtoneActivity.class).setup().get();
        RecyclerView list = waitForList(screen);
        AudioAdapter adapter = (AudioAdapter) list.getAdapter();
        // Plays the bottom row.
        list.getChildAt(2).findViewById(R.id.btn_play).performClick();
        idle();
        // The adapter records the playing row by its index.
        assertEquals(2, adapter.getPlayingPosition());

        // Deleting row 0 shifts every row below it up by one.
        popup(list, 0, R.string.text_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("b.mp3", "c.mp3"), names(list));
        // The playing index follows its file from 2 to 1.
        assertEquals(1, adapter.getPlayingPosition());
        // pause on the moved row pauses it (a stale position would start it again)
        list.getChildAt(1).findViewById(R.id.btn_pause).performClick();
        idle();
        // The play button is visible again, so the row shows as paused.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.btn_play).getVisibility());

        // deleting the playing row itself leaves no row playing
        popup(list, 1, R.string.text_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 1 was the playing row.
        idle();
        assertEquals(Collections.singletonList("b.mp3"), names(list));
        // -1 means no row is playing.
        assertEquals(-1, adapter.getPlayingPosition());
    }

    @Test
    public void folderListingTakesOnlyAudioExtensions() throws Exception {
        // An upper-case extension is still listed, so the match ignores case.
        make("loud.MP3", 2000000000L);
        make("tone.wav", 1000000000L);
        // These names end in something other than an audio extension, including one where `.wav`
        // is followed by `.part`, so none of them is listed.
        for (String other : new String[]{"notes.txt", "cover.jpg", "tone.wav.part"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, other))) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        ManagerRingtoneActivity screen = Robolectric.buildActivity(ManagerRingtoneActivity.class).setup().get();
        // loud.MP3 has the later time and comes first. The three other files are left out.
        assertEquals(Arrays.asList("loud.MP3", "tone.wav"), names(waitForList(screen)));
    }

    /** A two-second tone in the output folder, with the given modification time. */
    private File make(String name, long modified) throws Exception {
        // Writes a two-second tone into the output folder.
        File file = TestMedia.makeAudio(new File(dir, name), 2);
        // Fails the test at once if the time cannot be set, because every ordering assertion
        // depends on it.
        assertTrue(file.setLastModified(modified));
        return file;
    }

    /** Opens the row's popup and picks an item, as a tap on it does. */
    private void popup(RecyclerView list, int row, int title) {
        // Tapping the row's more handle opens a popup that lives in its own window, outside the
        // activity's view tree.
        list.getChildAt(row).findViewById(R.id.img_more_handle).performClick();
        idle();
        // The last root view name belongs to the most recently added window, which is the popup.
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        // The popup's items sit in the first ListView found in that window.
        ListView menu = findList(WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by their title against the resolved string, not by position.
            if (app.getString(title).equals(String.valueOf(((MenuItem) menu.getAdapter().getItem(i)).getTitle()))) {
                // The view argument can be null because only the position and id select the item.
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // Reached only when no item has that title.
        throw new AssertionError("no menu item " + app.getString(title));
    }

    /**
     * Depth-first search that returns the first ListView in pre-order, or null when the tree has
     * none. A view that is not a ViewGroup ends the loop at once.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads only the laid-out children in display order, not every item in the adapter.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.text_name));
        }
        return names;
    }

    private static void idle() {
        // Runs every task that is already due on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list is read on a worker thread and shown through the main looper. */
    private static RecyclerView waitForList(ManagerRingtoneActivity screen) throws InterruptedException {
        // Tries up to 1000 times, 10 ms apart, for about 10 s in all. A folder with no audio files
        // never produces a row, so every caller creates files first.
        for (int i = 0; i < 1000; i++) {
            idle();
            RecyclerView list = screen.findViewById(R.id.recycler_listView);
            // The list can be null before the content view is set, and empty before the worker's
            // results arrive.
            if (list != null && list.getChildCount() > 0) {
                return list;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the file list did not load");
    }
}
