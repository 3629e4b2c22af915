/*
 * Starts the app the way the launcher does and checks that the main menu comes up, with its
 * buttons visible and its title styled.
 */
package vn.tormeto.app.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.tormeto.app.ringtone.activity.MyApplication;
import vn.tormeto.app.ringtone.activity.RingtoneActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheMainMenu() {
        // The application class declared in the manifest is the one Robolectric created.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Resolved through the manifest's launcher intent filter, not built by hand.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("vn.tormeto.app.ringtone");
        assertEquals(RingtoneActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs the activity through create, start and resume.
        RingtoneActivity menu = Robolectric.buildActivity(RingtoneActivity.class, launch).setup().get();
        assertEquals(Lifecycle.State.RESUMED, menu.getLifecycle().getCurrentState());
        // isShown is true only when the view and all its ancestors are visible.
        for (int id : new int[]{R.id.btn_audio_cutter, R.id.btn_video_cutter, R.id.btn_my_files, R.id.btn_settings}) {
            assertTrue(menu.findViewById(id).isShown());
        }
        // the title font loaded from assets, applied bold italic
        assertEquals(Typeface.BOLD_ITALIC, ((TextView) menu.findViewById(R.id.text_title)).getTypeface().getStyle());
    }
}
