package vn.tormeto.app.ringtone;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import vn.tormeto.app.ringtone.activity.RingtoneActivity;

/**
 * Starts the app in its host here (Robolectric): the application, then the launcher screen.
 * Prints the main menu (and a dialog it shows). Run: see README.
 * -Dremote_config_url=... points the app at a config document served from this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.installFfmpeg();
        String configUrl = System.getProperty("remote_config_url");
        if (configUrl != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString("remote_config_url", configUrl).commit();
        }
        RingtoneActivity menu = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        if (configUrl != null) {
            // the config is fetched on its own thread: give it time to answer
            for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
        }
        View root = menu.getWindow().getDecorView();
        System.out.println("== " + menu.getTitle() + " ==");
        print(root);
        if (ShadowDialog.getLatestDialog() != null) {
            System.out.println("== dialog ==");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
