/*
 * Tests the settings screen entries, leaving the app from the main menu, and the storage
 * permission gate dialog. Small helpers click a view of a screen or of the latest dialog, press
 * dialog buttons and send back key presses, draining the main looper after each so that posted
 * work has run before the asserts. Link and mail handling is driven through Robolectric's package
 * manager: intent filters are added step by step to change which app answers, and unresolved
 * starts are made to fail. The promo case serves a remote config from a local HttpServer, as the
 * ads tests do.
 */
package vn.tormeto.app.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import vn.tormeto.app.ringtone.activity.ManagerRingtoneActivity;
import vn.tormeto.app.ringtone.activity.RingtoneActivity;
import vn.tormeto.app.ringtone.activity.SettingsActivity;

/** Settings screen, leaving the app from the main menu, and the storage permission gate. */
@RunWith(RobolectricTestRunner.class)
public class SettingsExitGateTest {

    private static void idle() {
        // Runs the main-looper tasks that are already due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view of the screen, or of the latest dialog, and returns the latest dialog. */
    private static AlertDialog tap(Activity screen, int id) {
        // The latest dialog is read before the click, so with a null screen the click goes to the
        // dialog already showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = screen != null ? screen.findViewById(id) : dialog.findViewById(id);
        view.performClick();
        idle();
        // Returns whatever dialog is latest after the click, which is the same one if the click
        // opened none.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void button(AlertDialog dialog, int which) {
        // Clicks the dialog button and drains the looper.
        dialog.getButton(which).performClick();
        idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void pressBack(Activity activity) {
        // Sends both a down and an up event, so the back key arrives as one full press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static IntentFilter filter(String action, String scheme, String type) throws Exception {
        IntentFilter filter = new IntentFilter();
        if (action != null) {
            filter.addAction(action);
            // Implicit activity starts include the default category, so an action filter without
            // it would never match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        }
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        return filter;
    }

    @Test
    public void settingsEntries() throws Exception {
        RingtoneActivity menu = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        tap(menu, R.id.btn_settings);
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        ShadowActivity screen = shadowOf(settings);

        // rate: the rate dialog; its cancel keeps the screen
        AlertDialog rate = tap(settings, R.id.btn_rate);
        assertEquals(settings.getString(R.string.dialog_message_rate), text(rate, android.R.id.message));
        // Cancel closes only the dialog; the settings screen stays open.
        button(rate, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(rate.isShowing() || settings.isFinishing());

        // share: the store text (hidden prefix + package name) through a chooser
        tap(settings, R.id.btn_share);
        // The chooser wraps the real send intent in its EXTRA_INTENT.
        Intent send = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the app's package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(settings.getPackageName()));

        // privacy policy and more apps hand their addresses to AppLinker
        tap(settings, R.id.btn_privacy_policy);
        assertEquals("https://example.com/privacy", screen.getNextStartedActivity().getDataString());
        tap(settings, R.id.btn_more_apps);
        assertTrue(screen.getNextStartedActivity().getDataString().endsWith("Tormeto"));

        // where no app answers those links (and the rate link) AppLinker's fallbacks end quietly
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(settings, R.id.btn_privacy_policy);
        tap(settings, R.id.btn_more_apps);
        button(tap(settings, R.id.btn_rate), DialogInterface.BUTTON_POSITIVE);
        // None of these starts was recorded.
        assertNull(screen.getNextStartedActivity());

        // feedback tries Gmail, a message/rfc822 sender, then a mailto link: here only mailto answers
        ShadowPackageManager apps = shadowOf(settings.getPackageManager());
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        apps.addActivityIfNotPresent(mail);
        // Only a mailto SENDTO handler exists, so the first two mail routes find nothing and the
        // mailto link is used.
        apps.addIntentFilterForActivity(mail, filter(Intent.ACTION_SENDTO, "mailto", null));
        tap(settings, R.id.btn_feedback);
        assertTrue(screen.getNextStartedActivity().getDataString()
                .startsWith("mailto:feedback@example.com?subject=Ringtone Maker(1.3.0)"));

        // about: the version, and its own feedback button; an rfc822 sender comes before mailto
        apps.addIntentFilterForActivity(mail, filter(Intent.ACTION_SEND, null, "message/rfc822"));
        AlertDialog about = tap(settings, R.id.btn_about);
        assertEquals("1.3.0", text(about, R.id.app_version));
        tap(null, R.id.btnFeedback);
        // The SEND route puts the address in EXTRA_EMAIL.
        assertEquals("feedback@example.com", screen.getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The about dialog stays open after its feedback button.
        assertTrue(about.isShowing());
        // and Gmail's compose screen before both
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        apps.addActivityIfNotPresent(gmail);
        // Registering this compose component makes it present, and the feedback intent then
        // targets it directly, ahead of the other two routes.
        apps.addIntentFilterForActivity(gmail, filter(null, "", null));
        tap(null, R.id.btnFeedback);
        Intent sent = screen.getNextStartedActivity();
        assertEquals(gmail, sent.getComponent());
        // The subject again starts with the app name and version.
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Ringtone Maker(1.3.0)"));

        // the back image and back: the interstitial (nothing loaded) ends at once, then the screen closes
        tap(settings, R.id.img_back);
        // The back image finishes the screen at once because no interstitial is loaded.
        assertTrue(settings.isFinishing());
        // A new screen is built from the same intent to check the back key as well.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        pressBack(again);
        assertTrue(again.isFinishing());
    }

    @Test
    public void exitFromTheMenu() throws Exception {
        // nothing pending, no ad loaded: the rate dialog, whose cancel closes the app
        RingtoneActivity menu = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        // With no promo pending and no ad loaded, back shows the rate dialog.
        pressBack(menu);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.dialog_message_rate), text(rate, android.R.id.message));
        button(rate, DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the rate dialog finishes the menu.
        assertTrue(menu.isFinishing());

        // a promo from the remote config is pending: back shows it, OK opens it and closes the app
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The config holds only the three promo fields, URL-encoded in `uri`.
        server.createContext("/config.json", exchange -> {
            byte[] body = ("{\"status\":1,\"uri\":\"promo_title=New+app&promo_msg=Try+it"
                    + "&promo_uri=market%3A%2F%2Fdetails%3Fid%3Dorg.example.promo\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The URL is stored before a new menu is built, so that menu's fetch uses this server.
            PreferenceManager.getDefaultSharedPreferences(menu).edit().putString("remote_config_url",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json").commit();
            menu = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
            // Polls every 20 ms, up to 500 times, until the worker has fetched the promo. The
            // server stops in `finally` because it is no longer needed after that.
            for (int i = 0; i < 500 && !menu.shouldShowPromo(); i++) {
                Thread.sleep(20);
            }
        } finally {
            server.stop(0);
        }
        // A pending promo takes the place of the rate dialog on back.
        pressBack(menu);
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Try it", text(promo, android.R.id.message));
        button(promo, DialogInterface.BUTTON_POSITIVE);
        // OK opens the promo's decoded URI and finishes the menu.
        assertEquals("market://details?id=org.example.promo", shadowOf(menu).getNextStartedActivity().getDataString());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void storagePermissionGate() {
        // At the start of this test neither permission is granted.
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        RingtoneActivity menu = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        ShadowActivity screen = shadowOf(menu);

        // the close image only dismisses
        AlertDialog gate = tap(menu, R.id.btn_video_cutter);
        // The close image dismisses the gate without asking for a permission and without starting
        // anything.
        tap(null, R.id.img_close);
        assertFalse(gate.isShowing());
        assertNull(screen.getLastRequestedPermission());
        assertNull(screen.getNextStartedActivity());

        // first time: ask; the user allows it and the chosen button runs
        gate = tap(menu, R.id.btn_my_files);
        // On the first ask the hint is hidden and the button reads as the allow label.
        assertEquals(View.GONE, gate.findViewById(R.id.text_hint).getVisibility());
        assertEquals(menu.getString(R.string.dialog_button_allow), text(gate, R.id.btn_ok));
        // OK dismisses the gate and requests the permissions.
        tap(null, R.id.btn_ok);
        assertFalse(gate.isShowing());
        ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
        // The request code the menu uses for this gate.
        assertEquals(6003, request.requestCode);
        // Robolectric does not answer the request, so the grant is set and the result is delivered
        // by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The result runs the button that was tapped first, opening the my-files screen.
        assertEquals(ManagerRingtoneActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        // taken back later: asked before and no rationale, so the button opens the settings page
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        // After the permissions are taken away, a request was made before and no rationale is due,
        // so the gate shows its hint and a settings button.
        gate = tap(menu, R.id.btn_audio_cutter);
        assertEquals(View.VISIBLE, gate.findViewById(R.id.text_hint).getVisibility());
        assertEquals(menu.getString(R.string.mp_dialog_button_settings), text(gate, R.id.btn_ok));
        tap(null, R.id.btn_ok);
        Intent details = screen.getNextStartedActivity();
        // The button opens this app's details page in the system settings, addressed by a package
        // URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + menu.getPackageName(), details.getDataString());
    }
}
