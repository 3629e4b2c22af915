package vn.tormeto.app.ringtone;

import android.content.Context;
import android.os.AsyncTask;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import unnamed.FFmpegManager;

/**
 * The installer's part of the app's host here: the app runs the ffmpeg binary it finds in its
 * native library folder, so Debian's ffmpeg is linked there under the name the app looks for.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Links /usr/bin/ffmpeg into a fixed native library folder and points the app at it. */
    public static void installFfmpeg() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File libDir = new File("target/native-lib").getAbsoluteFile();
        File binary = new File(libDir, "lib..ffmpeg..so");
        if (!Files.isSymbolicLink(binary.toPath())) {
            libDir.mkdirs();
            Files.createSymbolicLink(binary.toPath(), new File("/usr/bin/ffmpeg").toPath());
        }
        app.getApplicationInfo().nativeLibraryDir = libDir.getPath();
        // FFmpegManager keeps its first context weakly for the whole JVM, and a later test's GC
        // clears it ("The context is null"): each test starts it anew on its own application.
        restart(FFmpegManager.class);
    }

    /**
     * Waits until ffmpeg has ended and its task has posted the result to the main looper, where
     * the next idle delivers it: the task marks the run ended before it posts.
     */
    public static void awaitFfmpeg() throws InterruptedException {
        FFmpegManager ffmpeg = FFmpegManager.getInstance(RuntimeEnvironment.getApplication());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 1500 && (ffmpeg.isRunning() || pool.getActiveCount() > 0); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Drops an app singleton (a static "instance" made once per app process) so that the next
     * use makes it anew: this JVM runs every test, each with its own application.
     */
    public static void restart(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
