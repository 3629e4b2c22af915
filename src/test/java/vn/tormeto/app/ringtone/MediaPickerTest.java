/*
 * Robolectric tests that open the audio picker the way the main menu does, then check the file
 * browser, the folder list, row previews, back handling, the "more" source dialog and turning Uris
 * into file paths. Each test puts audio on external storage or in the MediaStore through
 * TestMedia, opens the picker with startPicker, and reads rows through row and name, which force a
 * RecyclerView layout so the view holders exist. Clicks that lead to posted work are followed by
 * idle, which runs the main looper's queue. Results between activities are handed over by hand
 * with receiveResult.
 */
package vn.tormeto.app.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.libary.mediapicker.activity.MediaPickerLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

import unnamed.FileUtils;
import vn.tormeto.app.ringtone.activity.CustomMediaPickerActivity;
import vn.tormeto.app.ringtone.activity.CustomOptionPickerActivity;
import vn.tormeto.app.ringtone.activity.RingdroidEditActivity;
import vn.tormeto.app.ringtone.activity.RingtoneActivity;

/**
 * The audio picker as the main menu opens it: folders, row preview, back, and the "more" sources.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    /**
     * Serves both as the table the tests fill and as the data the system PICK intent is expected
     * to carry.
     */
    private static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    @Test
    public void moreOpenFileHandsTheChosenFileToTheEditScreen() throws Exception {
        AppHost.installFfmpeg();
        File storage = Environment.getExternalStorageDirectory();
        File tone = TestMedia.makeAudio(new File(storage, "Music/tone.m4a"), 3);
        TestMedia.makeAudio(new File(storage, "a.mp3"), 1);
        // A file that is not audio, so the browser's filter can be checked.
        new File(storage, "notes.txt").createNewFile();
        CustomMediaPickerActivity picker = startPicker(1);

        click(picker, R.id.mp_more_pick);
        ShadowDialog.getLatestDialog().findViewById(R.id.mp_open_file).performClick();
        ShadowActivity.IntentForResult open = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(CustomOptionPickerActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(3, open.intent.getIntExtra("MEDIA_TYPES", 0));

        // Built from the very intent the picker started, so the browser sees the same extras the
        // picker sent.
        CustomOptionPickerActivity browser = Robolectric.buildActivity(CustomOptionPickerActivity.class, open.intent).setup().get();
        RecyclerView files = browser.findViewById(R.id.mp_recycler_fileView);
        // folders first, then the audio files; other files are not listed
        assertEquals("Music/", name(files, 0));
        assertEquals("a.mp3", name(files, 1));
        // The root holds Music/, a.mp3 and notes.txt; a count of 2 shows the text file was
        // dropped.
        assertEquals(2, files.getAdapter().getItemCount());
        row(files, 0).performClick();
        // Inside a folder the first row is "..", the way back up.
        assertEquals("..", name(files, 0));
        assertEquals("tone.m4a", name(files, 1));
        assertTrue(row(files, 1).findViewById(R.id.mp_play).isShown());
        row(files, 1).performClick();
        // Tapping an audio row ends the browser at once, with RESULT_OK and that file's Uri.
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(Uri.fromFile(tone), shadowOf(browser).getResultIntent().getData());

        // Robolectric does not pass results between activities built apart, so the browser's
        // result is delivered to the picker here.
        shadowOf(picker).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals(RingdroidEditActivity.class.getName(), edit.getComponent().getClassName());
        // With a limit of one, the edit screen gets a single path under "output".
        assertEquals(Collections.singletonList(tone.getPath()), edit.getStringArrayListExtra("output"));
        // The edit screen must accept that intent and stay open.
        assertFalse(Robolectric.buildActivity(RingdroidEditActivity.class, edit).setup().get().isFinishing());

        // result code 2 from the edit screen closes the picker and is passed on
        shadowOf(picker).receiveResult(edit, 2, null);
        assertTrue(picker.isFinishing());
        assertEquals(2, shadowOf(picker).getResultCode());
    }

    @Test
    public void folderListSwitchesTheShownFolder() throws Exception {
        TestMedia.addToMediaStore(AUDIO, "Music/", "tone.m4a", 2);
        File bell = TestMedia.addToMediaStore(AUDIO, "Ringtones/", "bell.m4a", 2);
        // a row whose path names no folder is left out, and the rows after it are still read
        TestMedia.addToMediaStore(AUDIO, "Music/", "loose.m4a", 1);
        // Points the DATA column of row 3 (the loose tone) at a bare name with no slash.
        ContentValues loose = new ContentValues();
        loose.put(MediaStore.MediaColumns.DATA, "loose.m4a");
        RuntimeEnvironment.getApplication().getContentResolver().update(Uri.withAppendedPath(AUDIO, "3"), loose, null, null);
        CustomMediaPickerActivity picker = startPicker(1);
        RecyclerView list = picker.findViewById(R.id.mp_recycler_listView);
        RecyclerView grid = picker.findViewById(R.id.mp_recycler_gridView);
        TextView label = picker.findViewById(R.id.mp_recently);
        // Three rows: the all-files entry at position 0 plus Music and Ringtones; the loose row
        // adds no folder.
        assertEquals(3, list.getAdapter().getItemCount());
        // Only the two files that have a folder are shown; the loose one is left out.
        assertEquals(2, grid.getAdapter().getItemCount());

        // the label toggles the list
        label.performClick();
        assertTrue(list.isShown());
        label.performClick();
        assertFalse(list.isShown());

        label.performClick();
        // folders come newest first, and both were added in the same second
        int ringtones = name(list, 1).equals("Ringtones") ? 1 : 2;
        // Picks Ringtones wherever the tie put it.
        row(list, ringtones).performClick();
        assertFalse(list.isShown());
        assertEquals("Ringtones", label.getText().toString());
        // The grid now holds only that folder's one file.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(bell.getName(), name(grid, 0));

        // the same folder again only closes the list; the first folder brings all back
        label.performClick();
        row(list, ringtones).performClick();
        assertFalse(list.isShown());
        assertEquals(1, grid.getAdapter().getItemCount());
        label.performClick();
        row(list, 0).performClick();
        assertEquals(picker.getString(R.string.mp_recently), label.getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void audioRowPlaysAndPausesItsPreview() throws Exception {
        TestMedia.addToMediaStore(AUDIO, "Music/", "tone.m4a", 3);
        TestMedia.addToMediaStore(AUDIO, "Ringtones/", "bell.m4a", 3);
        CustomMediaPickerActivity picker = startPicker(1);
        RecyclerView grid = picker.findViewById(R.id.mp_recycler_gridView);

        // Starts the preview of the first row.
        row(grid, 0).findViewById(R.id.mp_play).performClick();
        idle();
        // The row is fetched again, since the list may bind a new view after the state change.
        View playing = row(grid, 0);
        assertTrue(playing.findViewById(R.id.mp_pause).isShown());
        assertFalse(playing.findViewById(R.id.mp_play).isShown());
        // While playing, the wave mark is drawn in a colour other than the idle grey.
        assertTrue(waving(playing));

        playing.findViewById(R.id.mp_pause).performClick();
        idle();
        View paused = row(grid, 0);
        assertTrue(paused.findViewById(R.id.mp_play).isShown());
        assertFalse(waving(paused));

        // another folder: no row of it is marked as the one playing
        paused.findViewById(R.id.mp_play).performClick();
        // Opens the folder list, then row 1 picks one of the two folders.
        click(picker, R.id.mp_recently);
        row((RecyclerView) picker.findViewById(R.id.mp_recycler_listView), 1).performClick();
        idle();
        assertTrue(row(grid, 0).findViewById(R.id.mp_play).isShown());
        assertFalse(row(grid, 0).findViewById(R.id.mp_wave_view).isShown());
    }

    @Test
    public void backClosesTheListThenLeavesMultiSelectThenThePicker() throws Exception {
        TestMedia.addToMediaStore(AUDIO, "Music/", "tone.m4a", 2);
        // A limit of 3 makes multi-select available.
        CustomMediaPickerActivity picker = startPicker(3);
        RecyclerView list = picker.findViewById(R.id.mp_recycler_listView);
        View multi = picker.findViewById(R.id.mp_multi_check);
        TextView done = picker.findViewById(R.id.mp_text_done);

        click(picker, R.id.mp_recently);
        // With the folder list open, the first back only closes the list.
        picker.onBackPressed();
        assertFalse(list.isShown());

        // multi-select stops a playing preview; with nothing checked back returns to single pick
        RecyclerView grid = picker.findViewById(R.id.mp_recycler_gridView);
        row(grid, 0).findViewById(R.id.mp_play).performClick();
        idle();
        multi.performClick();
        idle();
        // Going into multi-select stopped the preview started just before.
        assertFalse(waving(row(grid, 0)));
        // The done button shows only while multi-select is on.
        assertTrue(done.isShown());
        picker.onBackPressed();
        assertTrue(multi.isShown());
        assertFalse(done.isShown());

        // with a checked row back asks first; confirming clears the pick
        multi.performClick();
        row(grid, 0).performClick();
        // The done text is filled with the checked count, 1, and the limit, 3.
        assertEquals(picker.getString(R.string.mp_text_done, 1, 3), done.getText().toString());
        picker.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // button1 is the dialog's positive button, which confirms.
        ask.findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(multi.isShown());
        assertFalse(done.isShown());
        // Confirming clears the pick but keeps the picker open.
        assertFalse(picker.isFinishing());

        // single pick: back (and the exit button) leaves
        click(picker, R.id.mp_exit);
        // With nothing to undo, the exit button closes the picker.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void optionDialogRemembersTheSourceOnlyWhenSkipIsTicked() throws Exception {
        File tone = TestMedia.addToMediaStore(AUDIO, "Music/", "tone.m4a", 2);
        CustomMediaPickerActivity picker = startPicker(1);

        click(picker, R.id.mp_more_pick);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mp_open_file).performClick();
        // Picking a source also closes the dialog.
        assertFalse(dialog.isShowing());
        // 1004 is the request code for the file browser.
        assertEquals(1004, shadowOf(picker).getNextStartedActivityForResult().requestCode);

        // not remembered: the dialog comes again; now the system picker, remembered
        click(picker, R.id.mp_more_pick);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Skip is ticked before the source is chosen, so this choice is the one stored.
        dialog.findViewById(R.id.mp_skip).performClick();
        dialog.findViewById(R.id.mp_open_storage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The system picker is asked with PICK over the audio table.
        assertEquals(AUDIO, pick.intent.getData());

        // its content Uri comes back as the file's path
        Uri row = Uri.withAppendedPath(AUDIO, "1");
        // The result is the content Uri of row 1, the tone added above.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(row));
        assertEquals(Collections.singletonList(tone.getPath()),
                shadowOf(picker).getNextStartedActivity().getStringArrayListExtra("output"));

        click(picker, R.id.mp_more_pick);
        // With a stored choice no new dialog is made; the last one is still the latest.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // The stored source is started directly.
        assertEquals(Intent.ACTION_PICK, shadowOf(picker).getNextStartedActivity().getAction());

        // with no app for PICK the system picker is asked with GET_CONTENT
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(getContent, new android.content.pm.ResolveInfo());
        click(picker, R.id.mp_more_pick);
        Intent fallback = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, fallback.getAction());
        assertEquals("audio/*", fallback.getType());
    }

    @Test
    public void fileUtilsTurnsFileContentAndDocumentUrisIntoPaths() throws Exception {
        File tone = TestMedia.addToMediaStore(AUDIO, "Music/", "tone.m4a", 1);
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // A file Uri gives its path as it is.
        assertEquals(tone.getPath(), FileUtils.getPath(context, Uri.fromFile(tone)));
        // A content Uri gives the DATA of the row with that id.
        assertEquals(tone.getPath(), FileUtils.getPath(context, Uri.withAppendedPath(AUDIO, "1")));
        // An id with no row gives null.
        assertNull(FileUtils.getPath(context, Uri.withAppendedPath(AUDIO, "99")));
        // what the system picker returns through GET_CONTENT
        assertEquals(tone.getPath(), FileUtils.getPath(context,
                Uri.parse("content://com.android.providers.media.documents/document/audio%3A1")));
        // A "primary:" document id is read as a path under external storage; the file does not
        // need to exist.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Music/a.mp3").getPath(), FileUtils.getPath(context,
                Uri.parse("content://com.android.externalstorage.documents/document/primary%3AMusic%2Fa.mp3")));
    }

    /** Whether the row's wave mark is drawn in its playing colour rather than the idle grey. */
    private static boolean waving(View row) {
        // The wave view is laid out to 10 by 10 so that drawing it gives a rect to check.
        View wave = row.findViewById(R.id.mp_wave_view);
        wave.layout(0, 0, 10, 10);
        Canvas canvas = new Canvas();
        wave.draw(canvas);
        // Robolectric's canvas keeps the last drawn rect, whose paint tells which colour the mark
        // had.
        return shadowOf(canvas).getLastDrawnRect().paint.getColor() != 0xFF9E9E9E;
    }

    /** Opens the audio picker as the main menu does and waits for its folders. */
    private static CustomMediaPickerActivity startPicker(int maxSelection) throws Exception {
        // The main menu is the host the launcher starts from.
        RingtoneActivity menu = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        // Recording is off, so the picker offers only the sources these tests check.
        new MediaPickerLauncher.AudioPicker().setMaxSelection(maxSelection).setRecordingEnabled(false)
                .setPickerActivity(CustomMediaPickerActivity.class).setOptionActivity(CustomOptionPickerActivity.class)
                .start(menu, RingdroidEditActivity.class);
        // The picker is built from the intent the launcher started, so it gets the launcher's
        // extras.
        CustomMediaPickerActivity picker = Robolectric.buildActivity(CustomMediaPickerActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView folders = picker.findViewById(R.id.mp_recycler_listView);
        // Folders arrive after the activity is set up: sleeping lets work on other threads go on
        // and idling runs what it posted back, up to 200 rounds of 25 ms (about 5 s). If none
        // show, the picker is returned anyway and the test's own checks fail.
        for (int i = 0; i < 200 && folders.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(25);
            idle();
        }
        return picker;
    }

    private static void idle() {
        // Runs every task now queued on the main looper, including those posted by clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        // Assumes the view with that id exists in the activity's layout.
        activity.findViewById(id).performClick();
    }

    /** The row's view as the list shows it now. */
    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 480 by 800 makes the list bind the rows that fit; a
        // row that is not laid out has no holder and fails here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        // Reads the row's name label as it is shown now.
        return ((TextView) row(list, position).findViewById(R.id.mp_name)).getText().toString();
    }
}
