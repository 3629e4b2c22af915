/*
 * Tests the remote config and ad flow. A local HttpServer serves a JSON config, and its address is
 * stored under `remote_config_url` in the default preferences. The main menu fetches that config
 * on a worker thread, shows an update dialog, keeps some entries in preferences and holds the
 * promo in memory; a kept force-stop entry then ends the next application start. Other tests cover
 * native ads on screens, the interstitial shown before navigation and before exit, ConfigMap
 * parsing, the ad id checks, request back-off after failures, and the interstitial callbacks when
 * nothing is loaded. The interstitial singleton is restarted around each test so that no loaded ad
 * carries over.
 */
package vn.tormeto.app.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AdCallback;
import unnamed.AdConfig;
import unnamed.AdConfigLoader;
import unnamed.AdProvider;
import unnamed.ConfigMap;
import unnamed.InterstitialAdManager;
import unnamed.RequestTracker;
import vn.tormeto.app.ringtone.activity.ManagerRingtoneActivity;
import vn.tormeto.app.ringtone.activity.MyApplication;
import vn.tormeto.app.ringtone.activity.OverlayActivity;
import vn.tormeto.app.ringtone.activity.RingtoneActivity;
import vn.tormeto.app.ringtone.activity.SaveActivity;
import vn.tormeto.app.ringtone.activity.SettingsActivity;
import vn.tormeto.app.ringtone.model.AudioParameters;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigAdsTest {

    /**
     * Holds the served config file and the audio files, and deletes them after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set only by `serve`, so a test that never serves leaves it null.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // Stops at once, with no grace period for open exchanges.
        if (server != null) server.stop(0);
    }

    /** The ad manager outlives a test in this JVM: each test starts it anew and leaves none loaded. */
    @Before
    @After
    public void restartAds() throws Exception {
        // Runs both before and after every test, so each test starts with no ad loaded and leaves
        // none for the next.
        AppHost.restart(InterstitialAdManager.class);
    }

    /** Serves the file at /config.json on 127.0.0.1 and returns its address. */
    private String serve(final File file) throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The file is read on every request, so a request gets the file's content at that
                // moment.
                byte[] body = Files.readAllBytes(file.toPath());
                // Sends status 200 with the exact body length before the body is written.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        // The URL uses the port the server actually bound.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json";
    }

    @Test
    public void promoFromLocalServerShowsUpdateKeepsEntriesAndForceStops() throws Exception {
        File json = tmp.newFile("config.json");
        // The `uri` field packs URL-encoded key=value pairs joined by `&`. It carries the ad flag,
        // a native ad id, the promo fields and the force-stop flag.
        Files.write(json.toPath(), ("{\"status\":1,\"app_code\":2,\"app_url\":\"https://example.com/update\","
                + "\"title\":\"New version\",\"message\":\"Please update\",\"uri\":\"AD_RELEASE=true"
                + "&ADMOB_NATIVE_ID=remote-native&promo_title=Try&promo_msg=Our+app"
                + "&promo_uri=https%3A%2F%2Fexample.com%2Fapp&force_stop=true\"}").getBytes(StandardCharsets.UTF_8));
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // `commit` writes synchronously, so the URL is stored before the menu starts its fetch.
        prefs.edit().putString("remote_config_url", serve(json)).commit();

        // force_stop ends the fetch thread right after the entries are kept
        final List<Throwable> stopped = new CopyOnWriteArrayList<>();
        // The force stop throws on the fetch thread. The default handler is swapped so the
        // exception is collected instead of ending the test run.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                stopped.add(e);
            }
        });
        RingtoneActivity menu;
        try {
            menu = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
            long deadline = System.currentTimeMillis() + 15000;
            // Waits, for 15 s at most, until the dialog exists and the thread has died, draining
            // the looper every 20 ms so the posted dialog can appear.
            while (ShadowDialog.getLatestDialog() == null || stopped.isEmpty()) {
                if (System.currentTimeMillis() > deadline) fail("no update dialog / fetch did not end");
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // The previous handler is restored even when the wait fails.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // The fetch thread ended with an IllegalStateException.
        assertTrue(stopped.get(0) instanceof IllegalStateException);

        // app_code 2 > version 1: the update dialog, whose OK opens app_url
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the config's message text.
        assertEquals("Please update", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK starts a view intent whose data is `app_url`.
        assertEquals("https://example.com/update", shadowOf(menu).getNextStartedActivity().getDataString());

        // promo fields in memory, the unlisted entries kept in preferences
        assertTrue(menu.shouldShowPromo());
        // The ad id and the force-stop flag from `uri` are kept as strings in preferences.
        assertEquals("remote-native", prefs.getString("ADMOB_NATIVE_ID", null));
        assertEquals("true", prefs.getString("force_stop", null));
        // The promo title is not written to preferences.
        assertNull(prefs.getString("promo_title", null));
        // `initialize` reads the kept entries back. "true" turns ad release on, and the native id
        // is taken up.
        AdConfig.initialize(app);
        assertTrue(AdConfig.adRelease);
        assertEquals("remote-native", AdConfig.adMobNativeId);

        // the next start stops at once
        try {
            // With force_stop kept, the application's own start throws before it finishes.
            app.onCreate();
            fail("force_stop did not stop the start");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void screensShowTheLoadedAdsAndTheExitGoesThroughTheInterstitial() throws Exception {
        // remote ids kept from an earlier fetch turn ads on at start; the stand-in SDK fills every load
        Context app = RuntimeEnvironment.getApplication();
        // Granting storage lets the my-files button open its screen without the gate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Valid kept ids and AD_RELEASE "true" switch ads on at start, with no fetch needed.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("AD_RELEASE", "true").putString("ADMOB_NATIVE_ID", "remote-native")
                .putString("ADMOB_INTERSTITIAL_ID", "remote-interstitial").commit();
        AdConfig.initialize(app);
        RingtoneActivity menu = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu's container shows the bound native ad first.
        assertNativeAdShown(menu);
        ViewGroup container = menu.findViewById(R.id.ad_container_view);
        // The container's second child is hidden while the ad is shown.
        assertEquals(View.GONE, container.getChildAt(1).getVisibility());

        // a menu button: when its roll hits, the interstitial is shown (used up) and closed, then
        // the screen opens and the next interstitial loads
        InterstitialAdManager ads = InterstitialAdManager.getInstance(app);
        // An interstitial is loaded before the first click.
        assertTrue(ads.isLoaded());
        boolean shown = false;
        // Each click may or may not show the interstitial, so up to 100 clicks are tried. A shown
        // ad is detected right after the click and before the looper runs, since showing uses it
        // up.
        for (int i = 0; i < 100 && !shown; i++) {
            menu.findViewById(R.id.btn_my_files).performClick();
            shown = !ads.isLoaded();
            shadowOf(Looper.getMainLooper()).idle();
            // The screen opens on every click, whether or not the ad was shown.
            assertEquals(ManagerRingtoneActivity.class.getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
            // After the posted work runs, a new interstitial is loaded again.
            assertTrue(ads.isLoaded());
        }
        assertTrue(shown);

        // settings: back shows the interstitial, and the screen closes once it is closed
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Back shows the interstitial synchronously and does not finish the screen yet.
        settings.onBackPressed();
        assertFalse(ads.isLoaded() || settings.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // Finishing happens only in the work posted for the ad's close.
        assertTrue(settings.isFinishing());

        // the save screen shows the native ad, not its cover
        AppHost.installFfmpeg();
        // The input path is a 1-second tone, and the output path travels in the comment field.
        AudioParameters cut = new AudioParameters();
        cut.setPath(TestMedia.makeAudio(tmp.newFile("in.mp3"), 1).getPath());
        cut.setComment(new File(tmp.getRoot(), "out.mp3").getPath());
        // SaveActivity takes the cut parameters from the "data_1" extra.
        SaveActivity saver = Robolectric.buildActivity(SaveActivity.class,
                new Intent(app, SaveActivity.class).putExtra("data_1", cut)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNativeAdShown(saver);
        // While the native ad is shown, the cover image is hidden.
        assertEquals(View.GONE, saver.findViewById(R.id.img_cover).getVisibility());
        // Waits for the conversion started by the save screen to finish.
        AppHost.awaitFfmpeg();

        // back on the menu: the rate dialog (dismissed) until the roll hits, then the interstitial
        // and the exit screen, which ignores back and closes the task after 2 s
        Intent exit = null;
        // Presses back until a screen is started, for 100 tries at most. A try that starts nothing
        // has shown the rate dialog, and cancelling it lets the next press roll again.
        for (int i = 0; i < 100 && exit == null; i++) {
            menu.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            exit = shadowOf(menu).getNextStartedActivity();
            if (exit == null) {
                ShadowDialog.getLatestDialog().cancel();
            }
        }
        assertEquals(OverlayActivity.class.getName(), exit.getComponent().getClassName());
        // The exit used up the loaded interstitial.
        assertFalse(ads.isLoaded());
        // Only created, not resumed, so the delayed close is driven by the looper alone.
        OverlayActivity overlay = Robolectric.buildActivity(OverlayActivity.class, exit).create().get();
        // Back is ignored on this screen.
        overlay.onBackPressed();
        // After 1999 ms the screen is still open, and the next millisecond closes it, so the delay
        // is exactly 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(overlay.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(overlay.isFinishing());
    }

    /** The screen's ad container holds the bound placeholder native ad first. */
    private static void assertNativeAdShown(Activity screen) {
        ViewGroup container = screen.findViewById(R.id.ad_container_view);
        // The container's first child must be the native ad view.
        assertTrue(container.getChildAt(0) instanceof UnifiedNativeAdView);
        ArrayList<View> headline = new ArrayList<>();
        // Exactly one view carries the placeholder headline, so the ad is bound once.
        container.findViewsWithText(headline, "Placeholder ad", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, headline.size());
    }

    @Test
    public void configMapAndIdRules() {
        // Traced: the later `a=2` overrides `a=1`. `b` is URL-decoded to "x&y z". The empty key
        // and the pair without `=` are skipped. `c=` keeps an empty value. The key "%20d%20"
        // decodes to " d " and is trimmed to "d". That leaves four keys: a, b, c, d.
        ConfigMap map = new ConfigMap("a=1&b=x%26y+z&=skip&noValue&c=&%20d%20=4&a=2");
        assertEquals("2", map.get("a"));
        assertEquals("x&y z", map.get("b"));
        assertEquals("4", map.get("d"));
        assertEquals("", map.get("c"));
        // An empty value counts as absent for `getOrDefault`.
        assertEquals("fb", map.getOrDefault("c", "fb"));
        assertNull(map.get("noValue"));
        assertEquals(4, map.getMap().size());
        // A missing key returns the given default.
        assertTrue(map.getBoolean("x", true));
        assertTrue(new ConfigMap("f=TRUE1").getBoolean("f", true));
        // A null string gives an empty map.
        assertTrue(new ConfigMap(null).isEmpty());

        assertTrue(AdConfigLoader.isValidId("ca-app-pub-1/2"));
        assertFalse(AdConfigLoader.isValidId(null));
        assertFalse(AdConfigLoader.isValidId(""));
        // The three upper-case placeholder forms are rejected while the same words in lower case
        // pass, so the check is case-sensitive.
        assertFalse(AdConfigLoader.isValidId("ADMOB_APP_ID_unused_"));
        assertFalse(AdConfigLoader.isValidId("MY_ID_HERE"));
        assertFalse(AdConfigLoader.isValidId("SOME_URL_X"));
        assertTrue(AdConfigLoader.isValidId("some_id_here"));
    }

    @Test
    public void requestsBackOffAfterFailures() {
        // Back-off is tracked per key.
        RequestTracker tracker = new RequestTracker();
        assertTrue(tracker.canRequest("ADM"));
        // Each failure blocks for a longer time: 5 s, 30 s, then 60 s, and a fourth failure stays
        // at 60 s.
        long[] waits = {5000, 30000, 60000, 60000};
        for (long wait : waits) {
            tracker.onFailure("ADM");
            // One millisecond short of the wait is still blocked while another key is not. The
            // last millisecond opens it again.
            ShadowSystemClock.advanceBy(Duration.ofMillis(wait - 1));
            assertFalse(tracker.canRequest("ADM"));
            assertTrue(tracker.canRequest("other"));
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            assertTrue(tracker.canRequest("ADM"));
        }
        tracker.onFailure("ADM");
        // A success clears the failure count, so requests are allowed at once.
        tracker.onSuccess("ADM");
        assertTrue(tracker.canRequest("ADM"));
    }

    @Test
    public void interstitialWithNothingLoadedFailsThenCloses() {
        final List<String> events = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        InterstitialAdManager manager = InterstitialAdManager.getInstance(app);
        assertFalse(manager.isLoaded());
        // With nothing loaded, `show` calls `onAdFailed` and then `onAdClosed` before it returns,
        // since the events are checked with no looper drain.
        manager.show(app, new AdCallback() {
            @Override
            public void onAdFailed(AdProvider provider, String messages) {
                events.add("failed");
            }

            @Override
            public void onAdClosed(AdProvider provider) {
                events.add("closed");
            }
        }, true);
        assertEquals(2, events.size());
        assertEquals("failed", events.get(0));
        assertEquals("closed", events.get(1));
    }
}
