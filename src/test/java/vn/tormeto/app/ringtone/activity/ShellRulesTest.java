/*
 * Checks the small rules that the shell screens share: a chance roll, blank checks and the promo
 * condition, how a uri is acted on by its prefix, and how permission results are sent on by
 * request code. Screens are built by Robolectric, and the rules are called on them directly. The
 * promo fields are set by reflection in place of the remote config.
 */
package vn.tormeto.app.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import vn.tormeto.app.ringtone.R;

/** Rules under the settings screen, the exit and the permission gate. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {

    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    /** Sets the promo fields that the remote config fills. */
    private static void setPromo(SuperActivity activity, String... values) throws Exception {
        // Names are paired with values by index, so callers must pass at least three values in
        // this order.
        String[] names = {"promoTitle", "promoMessage", "promoUri"};
        for (int i = 0; i < names.length; i++) {
            // Looked up on SuperActivity itself, because getDeclaredField does not search the
            // superclasses of the screen's own class.
            Field field = SuperActivity.class.getDeclaredField(names[i]);
            field.setAccessible(true);
            field.set(activity, values[i]);
        }
    }

    @Test
    public void rollChanceBounds() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        boolean hit = false;
        boolean miss = false;
        // The fixed cases must hold in all 200 rounds. The (2, 5) roll must come out true in some
        // round and false in another.
        for (int i = 0; i < 200; i++) {
            assertFalse(screen.rollChance(0, 1));
            assertFalse(screen.rollChance(-5, 1));
            assertFalse(screen.rollChance(10, 0));
            assertTrue(screen.rollChance(1, 7));
            assertTrue(screen.rollChance(10, 1));
            boolean roll = screen.rollChance(2, 5);
            hit |= roll;
            miss |= !roll;
        }
        assertTrue(hit && miss);
    }

    @Test
    public void promoAndBlankRules() throws Exception {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // No arguments, a null array, a whitespace-only string and a null element all count as
        // blank. Only all non-blank gives false.
        assertTrue(screen.isAnyBlank());
        assertTrue(screen.isAnyBlank((String[]) null));
        assertTrue(screen.isAnyBlank("a", " ", "c"));
        assertTrue(screen.isAnyBlank("a", null));
        assertFalse(screen.isAnyBlank("a", "b"));

        // No promo until all three fields are set. A whitespace-only uri keeps it off, and a
        // market uri then turns it on.
        assertFalse(screen.shouldShowPromo());
        setPromo(screen, "Title", "Message", " ");
        assertFalse(screen.shouldShowPromo());
        setPromo(screen, "Title", "Message", "market://details?id=org.example.missing");
        assertTrue(screen.shouldShowPromo());
    }

    @Test
    public void handleUriPrefixes() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A null uri is ignored: nothing is started.
        screen.handleUri(null);
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.handleUri("market://details?id=org.example.app");
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=org.example.app", market.getDataString());
        // The market uri is passed on unchanged, with exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, market.getFlags());

        // the package after the prefix, behind AppLinker's hidden detail address (empty here)
        screen.handleUri("uninstall://org.example.old");
        String uninstall = shadowOf(screen).getNextStartedActivity().getDataString();
        assertTrue(uninstall.endsWith("org.example.old") && !uninstall.contains("uninstall"));

        // force_close must throw IllegalStateException and must not start any activity first.
        try {
            screen.handleUri("force_close://now");
            fail("force_close:// must stop the app");
        } catch (IllegalStateException expected) {
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void permissionResultsByRequestCode() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        RingtoneActivity menu = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        // Tapping My files opens a dialog. It is closed through its img_close view before the
        // results are sent in.
        menu.findViewById(R.id.btn_my_files).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Neither 6005, nor 6003 with a denial, nor 6003 with an empty result array may open
        // anything.
        menu.onRequestPermissionsResult(6005, storage, new int[]{GRANTED, GRANTED});
        menu.onRequestPermissionsResult(6003, storage, new int[]{GRANTED, PackageManager.PERMISSION_DENIED});
        menu.onRequestPermissionsResult(6003, storage, new int[0]);
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Only 6004 with both permissions granted opens the ringtone manager.
        menu.onRequestPermissionsResult(6004, storage, new int[]{GRANTED, GRANTED});
        assertEquals(ManagerRingtoneActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // the choice is used up: a later grant opens nothing
        menu.onRequestPermissionsResult(6003, storage, new int[]{GRANTED, GRANTED});
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
