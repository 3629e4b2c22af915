/*
 * Drives the video cutter end to end under Robolectric on real media that ffmpeg makes through
 * TestMedia, and tests the picker's loader and multi-select limit on their own. Each test first
 * seeds the MediaStore with short clips. Each next screen is built from the Intent that the screen
 * before it started, so it gets only what that step handed on. Work done on other threads is
 * awaited with waitFor, which polls a condition while idling the main looper. idle alone runs only
 * what is already posted to the main thread.
 */
package vn.tormeto.app.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.libary.mediapicker.activity.MediaPickerLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import unnamed.FolderItem;
import unnamed.MediaItem;
import unnamed.MediaLoadListener;
import unnamed.StorageUtil;
import unnamed.VideoRecentLoader;
import vn.tormeto.app.ringtone.activity.CustomMediaPickerActivity;
import vn.tormeto.app.ringtone.activity.RingdroidEditActivity;
import vn.tormeto.app.ringtone.activity.RingtoneActivity;
import vn.tormeto.app.ringtone.activity.SaveActivity;
import vn.tormeto.app.ringtone.widget.MediaTimeView;

/**
 * The video cutter: main menu -> video picker -> edit screen -> save screen, which keeps only the
 * audio of the chosen range; and the picker's video loader and grid selection under it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCutterTest {

    /**
     * addToMediaStore compares its table with this exact Uri, so passing it gives real videos from
     * makeVideo rather than tones.
     */
    private static final Uri VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /**
     * Runs before every test: ffmpeg is installed into the host, and both storage permissions are
     * granted to the application before any screen is built.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.installFfmpeg();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void pickedVideoIsCutToAnAudioOnlyFileOfTheRange() throws Exception {
        // Six seconds, so the tile must read 00:06 and the 1 s to 4 s range must come out at 3000
        // ms.
        File clip = TestMedia.addToMediaStore(VIDEO, "Movies/", "clip.mp4", 6);

        RingtoneActivity menu = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        menu.findViewById(R.id.btn_video_cutter).performClick();
        // The click's work is posted to the main looper, so it must be idled before asking for the
        // started activity.
        idle();
        Intent pick = shadowOf(menu).getNextStartedActivity();
        assertEquals(CustomMediaPickerActivity.class.getName(), pick.getComponent().getClassName());
        // Because 0 is the default, a missing MEDIA_TYPES extra fails this check instead of
        // passing.
        assertEquals(2, pick.getIntExtra("MEDIA_TYPES", 0));

        // the grid lists the video with its length; a tap hands it to the edit screen
        Activity picker = Robolectric.buildActivity(CustomMediaPickerActivity.class, pick).setup().get();
        final RecyclerView grid = picker.findViewById(R.id.mp_recycler_gridView);
        // The grid fills from a loader off the main thread, so an item count of exactly one also
        // shows that no other media leaked into the list.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 1;
            }
        });
        // The 6000 ms stored with the clip is shown as minutes and seconds.
        assertEquals("00:06", ((TextView) tile(grid, 0).findViewById(R.id.mp_duration)).getText().toString());
        // the menu opens it for one video: no multi-select mode
        assertFalse(picker.findViewById(R.id.mp_multi_check).isShown());
        tile(grid, 0).performClick();
        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals(RingdroidEditActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets the picked file as a one-element "output" list of paths, not a Uri.
        assertEquals(Arrays.asList(clip.getPath()), edit.getStringArrayListExtra("output"));

        // the edit screen reads the video's audio track; the range is set 1 s .. 4 s by the time views
        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, edit).setup().get();
        final MediaTimeView end = editor.findViewById(R.id.text_end);
        // A duration above zero is the sign that the edit screen has finished reading the track in
        // the background.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return end.getDurationMs() > 0;
            }
        });
        // Both ends are set through the dialogs, as a user would: 4 s minus 1 s gives the 00:03
        // checked next.
        typeTime(editor.findViewById(R.id.text_start), "1");
        typeTime(end, "4");
        assertEquals("00:03", ((TextView) editor.findViewById(R.id.text_range)).getText().toString());
        editor.findViewById(R.id.btn_process).performClick();
        // The processing button opens a naming dialog. The proposed name ends in .aac, even though
        // the source is an mp4.
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        String name = ((EditText) nameDialog.findViewById(R.id.edit_text)).getText().toString();
        assertTrue(name, name.endsWith(".aac"));
        // This button is the dialog's own, found in the dialog's views, not the editor's button
        // with the same id.
        nameDialog.findViewById(R.id.btn_process).performClick();
        idle();
        Intent save = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());

        final SaveActivity saver = Robolectric.buildActivity(SaveActivity.class, save).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The share view becomes visible only once the save screen's background work has
                // finished.
                return saver.findViewById(R.id.share_view).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(name, ((TextView) saver.findViewById(R.id.text_title)).getText().toString());
        // The file is looked for under the same external directory that StorageUtil gives the app,
        // with the name the dialog proposed.
        File out = new File(StorageUtil.getExternalDir(saver, "DCIM/Ringtone"), name);
        Map<String, String> info = TestMedia.probe(out);
        // One stream, and it is AAC: the video track was dropped. The 150 ms tolerance allows for
        // encoder framing around the 3000 ms cut.
        assertEquals("1", info.get("nb_streams"));
        assertEquals("aac", info.get("codec_name"));
        assertEquals(3000, TestMedia.durationMs(out), 150);
    }

    @Test
    public void loaderGroupsVideosByBucketWithAllFirstAndLeavesOutMpg() throws Exception {
        File a = TestMedia.addToMediaStore(VIDEO, "Movies/", "a.mp4", 1);
        File b = TestMedia.addToMediaStore(VIDEO, "DCIM/Camera/", "b.mp4", 1);
        File c = TestMedia.addToMediaStore(VIDEO, "Movies/", "c.mp4", 1);
        TestMedia.addToMediaStore(VIDEO, "Movies/", "d.mpg", 1);
        TestMedia.addToMediaStore(VIDEO, "DCIM/Camera/", "e.mpeg", 1);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<ArrayList<FolderItem>> delivered = new ArrayList<>();
        // Each delivery from the loader is collected. Only the first is checked, once waitFor sees
        // that one has arrived.
        new VideoRecentLoader(host, host.getSupportLoaderManager()).load(16, null, new MediaLoadListener() {
            @Override
            public void onMediaLoaded(ArrayList<FolderItem> items) {
                delivered.add(items);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !delivered.isEmpty();
            }
        });
        ArrayList<FolderItem> folders = delivered.get(0);
        // Three folders: the all-videos folder first, then one folder for each bucket. TestMedia
        // derives the bucket from the lowercased parent path, so a.mp4 and c.mp4 share one.
        assertEquals(3, folders.size());
        FolderItem all = folders.get(0);
        assertEquals(host.getString(R.string.mp_recently), all.getName());
        // Paths are compared after sorting both sides, because the order inside a folder comes
        // from dates that are not controlled here.
        assertEquals(sorted(a, b, c), sortedPaths(all));
        // A folder's thumbnail is the path of its first item. The 1 s clips are stored as 1000 ms.
        assertEquals(all.getMediaItems().get(0).getPath(), all.getThumbnailPath());
        assertEquals(1000, all.getMediaItems().get(0).getDuration());
        // one folder per bucket, whatever order the dates give them
        FolderItem movies = folders.get(1).getName().equals("Movies") ? folders.get(1) : folders.get(2);
        FolderItem camera = movies == folders.get(1) ? folders.get(2) : folders.get(1);
        assertEquals(sorted(a, c), sortedPaths(movies));
        assertEquals(sorted(b), sortedPaths(camera));
        // b.mp4 is the only Camera clip, so it must also be that folder's thumbnail.
        assertEquals(b.getPath(), camera.getThumbnailPath());
    }

    @Test
    public void gridSelectionStopsAtTheLimit() throws Exception {
        TestMedia.addToMediaStore(VIDEO, "Movies/", "a.mp4", 1);
        TestMedia.addToMediaStore(VIDEO, "Movies/", "b.mp4", 1);
        TestMedia.addToMediaStore(VIDEO, "Movies/", "c.mp4", 1);
        Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The limit of two is set on the launcher, and its started Intent is fed into a real
        // picker below.
        new MediaPickerLauncher.VideoPicker().setMaxSelection(2).setPickerActivity(CustomMediaPickerActivity.class)
                .start(from, null);
        Activity picker = Robolectric.buildActivity(CustomMediaPickerActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        final RecyclerView grid = picker.findViewById(R.id.mp_recycler_gridView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 3;
            }
        });
        TextView done = picker.findViewById(R.id.mp_text_done);
        // The multi-check toggle turns on multi-select, and idling lets the grid rebind with
        // checkboxes before any tile is tapped.
        picker.findViewById(R.id.mp_multi_check).performClick();
        idle();
        tile(grid, 0).performClick();
        tile(grid, 1).performClick();
        // The done label is formatted with two arguments, both 2 here, and it must keep this text
        // after the refused tap below.
        assertEquals(picker.getString(R.string.mp_text_done, 2, 2), done.getText().toString());
        // a third is refused: its box stays clear and the limit is told
        tile(grid, 2).performClick();
        assertFalse(((CheckBox) tile(grid, 2).findViewById(R.id.mp_checkbox)).isChecked());
        assertEquals(picker.getString(R.string.mp_max_media_select, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(picker.getString(R.string.mp_text_done, 2, 2), done.getText().toString());
        // freeing one makes room again
        tile(grid, 0).performClick();
        tile(grid, 2).performClick();
        assertTrue(((CheckBox) tile(grid, 2).findViewById(R.id.mp_checkbox)).isChecked());
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Done returns RESULT_OK with exactly the two checked paths.
        assertEquals(2, shadowOf(picker).getResultIntent().getStringArrayListExtra("output").size());
    }

    /**
     * Sorted, so folder contents can be compared without depending on their order.
     */
    private static List<String> sortedPaths(FolderItem folder) {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : folder.getMediaItems()) {
            paths.add(item.getPath());
        }
        Collections.sort(paths);
        return paths;
    }

    private static List<String> sorted(File... files) {
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        Collections.sort(paths);
        return paths;
    }

    /**
     * Idles first so that pending binds run. findViewHolderForAdapterPosition returns null for a
     * position that is not laid out, and that would throw here.
     */
    private static View tile(RecyclerView grid, int position) {
        idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a time view and types the time into its dialog. */
    private static void typeTime(View timeView, String text) {
        timeView.performClick();
        // The time view's dialog is a support AlertDialog, so the cast and the positive button
        // both depend on that type.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first over the view tree, in child order. The first EditText found wins, and null
     * means there is none. The loop condition stops it from casting a view that is not a group.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until work done on other threads has posted its result back. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 30 s. Each round sleeps 20 ms, so other threads can post, and then idles so
        // their results are delivered.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
