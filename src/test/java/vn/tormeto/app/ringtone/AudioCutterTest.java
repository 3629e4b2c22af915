/*
 * Runs real screens under Robolectric with a real ffmpeg process. Before each test, setUp links
 * the binary and resets FFmpegManager. The main looper runs posted work only when idle() is
 * called, so the helpers pair short sleeps with idle() while background reads or ffmpeg runs
 * finish. openEditor waits until the edit screen shows an end time, and typeTime drives a time
 * view's dialog. save starts the save screen, waits for ffmpeg and registers the output. Outputs
 * land in the DCIM/Ringtone folder, which the assertions read back.
 */
package vn.tormeto.app.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.appsupport.ffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.FFmpegManager;
import unnamed.FfmpegProgressListener;
import unnamed.FfmpegResponseHandler;
import unnamed.StorageUtil;
import vn.tormeto.app.ringtone.activity.CustomMediaPickerActivity;
import vn.tormeto.app.ringtone.activity.RingdroidEditActivity;
import vn.tormeto.app.ringtone.activity.RingtoneActivity;
import vn.tormeto.app.ringtone.activity.SaveActivity;
import vn.tormeto.app.ringtone.model.AudioParameters;

/**
 * Audio cutter: the main menu's picker through the edit screen to the saved cut, then the rules it
 * rests on (name dialog, ffmpeg command, progress, one command at a time, set-as, cancel).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {

    /**
     * The Robolectric application for this test; every test gets a fresh one.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The folder where the save screen writes cuts; tests build expected output paths from it.
     */
    private final File folder = StorageUtil.getExternalDir(app, "DCIM/Ringtone");

    @Before
    public void setUp() throws Exception {
        // Runs before every test, because each test has its own application and FFmpegManager
        // would otherwise keep a stale context.
        AppHost.installFfmpeg();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper so far, such as results that background work
        // has handed back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the edit screen as MediaPickerActivity does with one picked path; waits for it to read the file. */
    private RingdroidEditActivity openEditor(File picked) throws Exception {
        // "output" holds the picked paths, here one path.
        return openEditor(new Intent(app, RingdroidEditActivity.class).putExtra("clear_cache", false)
                .putStringArrayListExtra("output", new ArrayList<>(Collections.singletonList(picked.getPath()))));
    }

    private RingdroidEditActivity openEditor(Intent intent) throws Exception {
        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
        // Waits at most 500 × 20 ms = 10 s, until the end-time text shows that the file has been
        // read.
        for (int i = 0; i < 500 && text(editor, R.id.text_end).isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        return editor;
    }

    /** Taps a time view and types a time into its dialog. */
    private static String typeTime(Activity activity, int id, String time) {
        // The tap opens the time view's input dialog.
        activity.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(time);
        clickOk();
        // Returns the shown text, which holds the clamped value rather than the typed one.
        return text(activity, id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Starts the save screen, waits for ffmpeg and makes its output known to the media player. */
    private SaveActivity save(Intent intent, File out) throws Exception {
        // Starting the save screen starts the ffmpeg run.
        SaveActivity saver = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        AppHost.awaitFfmpeg();
        if (out.exists()) {
            // Skipped when ffmpeg wrote nothing.
            TestMedia.register(out);
        }
        idle();
        return saver;
    }

    /** The save screen's intent as the edit screen makes it (aac: stream-copied). */
    private Intent intent(File in, File out, long start, long end, boolean aac, float volume) {
        // editable marks an aac input, which the command stream-copies; comment carries the output
        // path.
        AudioParameters parameters = new AudioParameters();
        parameters.setPath(in.getPath());
        parameters.setEditable(aac);
        parameters.setStartTime(start);
        parameters.setEndTime(end);
        parameters.setVolume(volume);
        parameters.setComment(out.getPath());
        return new Intent(app, SaveActivity.class).putExtra("data_1", parameters);
    }

    private File music(String name) throws Exception {
        // A 5-second audio file under the app's external files folder.
        return TestMedia.makeAudio(new File(app.getExternalFilesDir(null), "Music/" + name), 5);
    }

    @Test
    public void cutsThePickedTrackToTheChosenRange() throws Exception {
        // A 6-second m4a, also listed in the media store so that the picker finds it.
        File song = TestMedia.addToMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/", "song.m4a", 6);
        // Storage permissions granted up front, so the picker can list the music.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // main menu -> audio picker -> a tap on the song's row -> the edit screen on that file
        RingtoneActivity menu = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        // The button starts the picker; its intent is taken from the menu and replayed below.
        menu.findViewById(R.id.btn_audio_cutter).performClick();
        idle();
        Activity picker = Robolectric.buildActivity(CustomMediaPickerActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView rows = picker.findViewById(R.id.mp_recycler_gridView);
        // Waits up to 200 × 25 ms = 5 s for the picker's rows to load.
        for (int i = 0; i < 200 && rows.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(25);
            idle();
        }
        // Detached from any window, the list creates no row views until it is measured and laid
        // out by hand.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(picker).getNextStartedActivity();
        // Tapping the row hands exactly that song's path to the edit screen.
        assertEquals(Collections.singletonList(song.getPath()), edit.getStringArrayListExtra("output"));
        RingdroidEditActivity editor = openEditor(edit);
        // The hint begins with the file's format.
        assertTrue(text(editor, R.id.text_hint).startsWith("M4A | "));
        // Before any change, the range spans the whole 6-second track.
        assertEquals("00:06", text(editor, R.id.text_range));
        // Play and pause swap places on each tap.
        editor.findViewById(R.id.img_play).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_pause).getVisibility());
        editor.findViewById(R.id.img_pause).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_play).getVisibility());
        // a start typed past the end is held one step before it
        assertEquals("00:05", typeTime(editor, R.id.text_start, "9"));
        // Then the start is set to 1 s and the end to 4 s, which leaves a 3-second range.
        assertEquals("00:01", typeTime(editor, R.id.text_start, "1"));
        assertEquals("00:04", typeTime(editor, R.id.text_end, "0:04"));
        assertEquals("00:03", text(editor, R.id.text_range));

        // Process opens the name dialog; its default name is checked below.
        editor.findViewById(R.id.btn_process).performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String name = ((TextView) nameDialog.findViewById(R.id.edit_text)).getText().toString();
        assertTrue(name, name.startsWith("Cut_") && name.endsWith(".aac"));
        // This button id is the dialog's own, not the edit screen's.
        nameDialog.findViewById(R.id.btn_process).performClick();
        Intent save = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());

        File out = new File(folder, name);
        SaveActivity saver = save(save, out);
        assertEquals(View.VISIBLE, saver.findViewById(R.id.seek_bar).getVisibility());
        assertEquals(name, text(saver, R.id.text_title));
        // The aac input was stream-copied, so the codec stays aac.
        assertEquals("aac", TestMedia.probe(out).get("codec_name"));
        // 3000 ms from the 1 s to 4 s cut, give or take 100 ms of frame rounding.
        assertEquals(3000, TestMedia.durationMs(out), 100);
        saver.findViewById(R.id.img_play).performClick();
        assertEquals(View.VISIBLE, saver.findViewById(R.id.img_pause).getVisibility());
    }

    @Test
    public void anotherAppsShareOfAnAudioFileOpensTheEditScreenOnIt() throws Exception {
        // A 3-second audio file listed in the media store; the shared stream points at row 1 of
        // the audio table.
        TestMedia.addToMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/", "shared.m4a", 3);
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1"));
        // Resolved through the manifest's intent filters, as the system would for a share.
        ActivityInfo target = app.getPackageManager().resolveActivity(send, 0).activityInfo;
        assertEquals(RingdroidEditActivity.class.getName(), target.name);
        // Made explicit with the resolved class, as the chooser would.
        RingdroidEditActivity editor = openEditor(send.setClassName(target.packageName, target.name));
        assertTrue(text(editor, R.id.text_hint).startsWith("M4A | "));
        // The end shows the whole 3-second length.
        assertEquals("00:03", text(editor, R.id.text_end));
    }

    @Test
    public void nameDialogRefusesABlankNameAndWarnsOfAnExistingOne() throws Exception {
        // cutting a file of the output folder: its own name is refused, another file's needs a confirmation
        File tone = TestMedia.makeAudio(new File(folder, "tone.aac"), 3);
        assertTrue(new File(folder, "taken.aac").createNewFile());
        RingdroidEditActivity editor = openEditor(tone);
        editor.findViewById(R.id.btn_process).performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = nameDialog.findViewById(R.id.edit_text);
        View process = nameDialog.findViewById(R.id.btn_process);
        // The default name is accepted.
        assertTrue(process.isEnabled());
        edit.setText("  ");
        assertFalse(process.isEnabled());
        // "tone" becomes tone.aac, the input file itself, and is refused with an error naming it.
        edit.setText("tone");
        assertFalse(process.isEnabled());
        assertEquals(editor.getString(R.string.dialog_message_file_exists, "tone.aac"), edit.getError().toString());

        // An existing file other than the input is accepted, but only after a warning.
        edit.setText("taken");
        assertTrue(process.isEnabled());
        process.performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(editor.getString(R.string.dialog_title_warning), title.getText().toString());
        // Nothing starts until the warning is confirmed.
        assertNull(shadowOf(editor).getNextStartedActivity());
        clickOk();
        Intent save = shadowOf(editor).getNextStartedActivity();
        // The chosen path reaches the save screen in the comment field.
        assertEquals(new File(folder, "taken.aac").getPath(),
                save.<AudioParameters>getParcelableExtra("data_1").getComment());
    }

    @Test
    public void commandCopiesAacReencodesOtherInputToMp3AndFiltersTheVolume() throws Exception {
        // an ffmpeg that writes down its arguments, then runs
        File bin = Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "ffmpeg").toFile();
        // Same file name that installFfmpeg links, so the app runs this script instead of the
        // binary.
        File wrapper = new File(bin, "lib..ffmpeg..so");
        File args = new File(bin, "args");
        // The args file is overwritten on each run, so read(args) always gives the latest command.
        Files.write(wrapper.toPath(), ("#!/bin/sh\necho \"$@\" >" + args + "\nexec /usr/bin/ffmpeg \"$@\"\n").getBytes());
        assertTrue(wrapper.setExecutable(true));
        app.getApplicationInfo().nativeLibraryDir = bin.getPath();
        File aac = music("a.m4a");
        File wav = music("b.wav");

        File copy = new File(folder, "copy.aac");
        save(intent(aac, copy, 1000, 4000, true, 1f), copy);
        // Times are written as mm:ss.f, so 1000 ms becomes 00:01.0. The aac input adds -acodec
        // copy.
        assertEquals("-i " + aac + " -ss 00:01.0 -to 00:04.0 -vn -acodec copy -y " + copy, read(args));
        File mp3 = new File(folder, "other.mp3");
        save(intent(wav, mp3, 1000, 4000, false, 1f), mp3);
        // For another input, no codec is given, and the .mp3 output name leads ffmpeg to choose
        // the encoder.
        assertEquals("-i " + wav + " -ss 00:01.0 -to 00:04.0 -vn -y " + mp3, read(args));
        File half = new File(folder, "half.aac");
        save(intent(aac, half, 0, 0, true, 0.5f), half);
        // Start and end of 0 drop -ss and -to, so the whole file is used. A volume other than 1
        // adds the filter; at 1 it is left out.
        assertEquals("-i " + aac + " -vn -af volume=0.5 -y " + half, read(args));
        // an aac cut named without the suffix is written, and then used, under name.aac
        File bare = new File(folder, "bare");
        File bareAac = new File(folder, "bare.aac");
        SaveActivity saver = save(intent(aac, bare, 0, 0, true, 1f), bareAac);
        assertEquals("-i " + aac + " -vn -y " + bareAac, read(args));
        assertEquals("bare.aac", text(saver, R.id.text_title));
        // The whole 5-second input, since no range was given.
        assertEquals(5000, TestMedia.durationMs(bareAac), 100);
    }

    private static String read(File file) throws Exception {
        // Trimming drops the newline that echo adds.
        return new String(Files.readAllBytes(file.toPath())).trim();
    }

    @Test
    public void progressIsTheTimeOfFfmpegLinesAgainstTheDuration() {
        List<Object> calls = new ArrayList<>();
        FfmpegProgressListener listener = new FfmpegProgressListener() {
            @Override
            public void onProgress(float percent, long executionId) {
                calls.add(percent);
            }

            @Override
            public void onFailed(String message) {
                calls.add(message);
            }

            @Override
            public void onSucceeded(long executionId) {
                calls.add("done");
            }
        };
        // 125000 ms, so 62.5 s of output is half the run.
        listener.setDuration(125000);
        listener.onStart();
        // A line with time=N/A reports 0, the first value in the asserted list.
        listener.onProgress("size=N/A time=N/A bitrate=N/A speed=N/A");
        // 62.5 s of 125 s gives 50.
        listener.onProgress("size=     512kB time=00:01:02.50 bitrate= 67.1kbits/s speed=41.6x");
        // 130 s is past the 125 s duration and is held at 100.
        listener.onProgress("size=    1024kB time=00:02:10.00 bitrate= 64.5kbits/s speed=42x");
        listener.setDuration(0);
        // With the duration at 0, any time gives 0.
        listener.onProgress("size=    1024kB time=00:00:10.00 bitrate= 64.5kbits/s speed=42x");
        listener.onSuccess("");
        // onSuccess maps to onSucceeded ("done"), and onFailure passes its message on to onFailed.
        listener.onFailure("No such file");
        assertArrayEquals(new Object[]{0f, 50f, 100f, 0f, "done", "No such file"}, calls.toArray());
    }

    @Test
    public void managerRunsOneCommandAtATimeAndStopsOneThatOverrunsItsTimeout() throws Exception {
        FFmpegManager ffmpeg = FFmpegManager.getInstance(app);
        // A 10-second timeout.
        ffmpeg.setTimeout(10000);
        List<String> calls = new ArrayList<>();
        FfmpegResponseHandler handler = new FfmpegResponseHandler() {
            @Override
            public void onSuccess(String output) {
                calls.add("success");
            }

            @Override
            public void onFailure(String output) {
                calls.add(output);
            }
        };
        long start = System.currentTimeMillis();
        // -re makes ffmpeg read in real time, so this 60-second sine would run a full minute if
        // left alone.
        ffmpeg.execute(new String[]{"-re", "-f", "lavfi", "-i", "sine=duration=60", "-f", "null", "-"}, handler);
        try {
            // A second command while the first is running is refused with an exception.
            ffmpeg.execute(new String[]{"-version"}, handler);
            fail("a second command ran");
        } catch (FFmpegCommandAlreadyRunningException expected) {
        }
        AppHost.awaitFfmpeg();
        long took = System.currentTimeMillis() - start;
        // Ending between 10 and 30 s means the timeout stopped the run, not the end of the sine.
        assertTrue(took + " ms", took >= 10000 && took < 30000);
        // Once the first command has ended, the next one is accepted.
        ffmpeg.execute(new String[]{"-version"}, handler);
        AppHost.awaitFfmpeg();
        idle();
        // The stopped run reports a failure with the timeout message, and the later run reports a
        // success, in that order.
        assertEquals("[FFmpeg timed out, success]", calls.toString());
    }

    @Test
    public void setAsAsksForTheGrantThenWritesTheDefaultSoundAndRestoreBringsTheOldOneBack() throws Exception {
        File out = new File(folder, "tone.mp3");
        // A 2-second mp3 cut.
        SaveActivity saver = save(intent(music("in.mp3"), out, 0, 2000, false, 1f), out);
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // With the write-settings grant denied, set-as asks first, and OK leads to the system
        // grant screen.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        saver.findViewById(R.id.btn_set_ringtone).performClick();
        clickOk();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(saver).getNextStartedActivity().getAction());

        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "old.mp3");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // A row that stands for the previous default ringtone.
        Uri old = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, old);
        // With the grant given, the same tap sets the cut as the default ringtone straight away.
        saver.findViewById(R.id.btn_set_ringtone).performClick();
        Uri tone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = resolver.query(tone, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The new default's file has the same length as the cut.
            assertEquals(out.length(), new File(row.getString(0)).length());
        }
        clickOk(); // restore
        // Restore puts back exactly the URI that was the default before.
        assertEquals(old, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aCutThePlayerCannotOpenStillOffersTheViewerShareAndALeaveThatKeepsIt() throws Exception {
        File out = new File(folder, "odd.mp3");
        // The shadow media player fails to open the output path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(out.getPath()), new IOException("unsupported"));
        SaveActivity saver = Robolectric.buildActivity(SaveActivity.class, intent(music("in.mp3"), out, 0, 2000, false, 1f)).setup().get();
        AppHost.awaitFfmpeg();
        idle();
        // A cut the player cannot open gets no seek bar.
        assertEquals(View.GONE, saver.findViewById(R.id.seek_bar).getVisibility());
        saver.findViewById(R.id.img_play).performClick();
        // Play then hands the file to a viewer app as a file URI.
        Intent view = shadowOf(saver).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(out), view.getData());
        // More opens a share chooser.
        saver.findViewById(R.id.btn_more).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(saver).getNextStartedActivity().getAction());
        saver.findViewById(R.id.img_back).performClick();
        assertTrue(saver.isFinishing());
        // Leaving this way keeps the written cut.
        assertTrue(out.length() > 0);
    }

    @Test
    public void backDuringTheRunAsksThenStopsFfmpegAndDeletesThePartialFile() throws Exception {
        // ffmpeg reads a pipe: a minute of silence at once (more than it probes), then in real time
        File pipe = new File(app.getExternalFilesDir(null), "live.wav");
        // A named pipe: ffmpeg reads it as an input file, and the feeder thread controls how fast
        // the data arrives.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        CountDownLatch done = new CountDownLatch(1);
        Thread feeder = new Thread(() -> {
            try (OutputStream out = new FileOutputStream(pipe)) {
                // A 44-byte WAV header for mono 16-bit PCM at 44100 Hz, with both length fields
                // left at 0.
                out.write(ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(0)
                        .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(44100)
                        .putInt(88200).putShort((short) 2).putShort((short) 16).put("data".getBytes()).array());
                // 88200 bytes per second × 60 = one minute of silence written at once.
                out.write(new byte[88200 * 60]);
                // Then 8820 bytes (0.1 s) every 100 ms, real-time pace, until the test counts the
                // latch down.
                while (!done.await(100, TimeUnit.MILLISECONDS)) {
                    out.write(new byte[8820]);
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so a write blocked on the pipe cannot keep the JVM running.
        feeder.setDaemon(true);
        feeder.start();
        try {
            File out = new File(folder, "live.mp3");
            SaveActivity saver = Robolectric.buildActivity(SaveActivity.class, intent(pipe, out, 0, 0, false, 1f)).setup().get();
            // Waits up to 10 s for ffmpeg to start writing.
            for (int i = 0; i < 500 && out.length() == 0; i++) {
                Thread.sleep(20);
            }
            assertTrue(out.length() > 0);
            assertTrue(ffmpegWrites(out));
            saver.findViewById(R.id.img_back).performClick();
            // Back asks first, and OK confirms stopping.
            clickOk();
            assertFalse(ffmpegWrites(out));
            // The partial output is deleted along with the stopped run.
            assertFalse(out.exists());
            assertTrue(saver.isFinishing());
        } finally {
            // Lets the feeder's loop end, whether the test passed or failed.
            done.countDown();
        }
    }

    private static boolean ffmpegWrites(File out) {
        // Looks only at direct child processes of this JVM whose command line names the output
        // path.
        return ProcessHandle.current().children()
                .anyMatch(child -> child.info().commandLine().orElse("").contains(out.getPath()));
    }
}
