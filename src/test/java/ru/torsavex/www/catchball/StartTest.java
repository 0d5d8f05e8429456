/*
 * Robolectric tests of Activity_start that read and seed its shared preferences directly. First
 * launch stores volume and animation as 1. Each toggle flips the stored int and the button's
 * selector, and a newly opened game picks the setting up. Stored zeros show as off at start, and
 * Start opens the level picker.
 */
package ru.torsavex.www.catchball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher activity, its two toggles and its Start button. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static SharedPreferences prefs() {
        // The same preferences file the activities use, named by Activity_start.LVL_PREFERENCES;
        // GameTest and LevelTest also read and seed it through this helper.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(Activity_start.LVL_PREFERENCES, Context.MODE_PRIVATE);
    }

    static void assertBackground(int drawable, View view) {
        // Compares the resource id the background drawable was created from, as Robolectric's
        // shadow records it.
        assertEquals(drawable, shadowOf(view.getBackground()).getCreatedFromResId());
    }

    /** Starts the activity that the manifest names as launcher. */
    @SuppressWarnings("unchecked")
    static Activity_start launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launcher through the package manager checks the manifest's launcher entry,
        // not just the class.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The cast fails if the manifest's launcher is not Activity_start.
        return (Activity_start) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void firstLaunchStoresBothSettingsOn() throws Exception {
        Activity_start start = launch();
        // A default of -1 tells a missing key apart from a stored 0.
        assertEquals(1, prefs().getInt("volume", -1));
        assertEquals(1, prefs().getInt("animation", -1));
        assertBackground(R.drawable.button_sound_on_selector, start.volume);
        assertBackground(R.drawable.button_anim_on_selector, start.animation);
    }

    @Test
    public void soundToggleFlipsStoredValueAndBackground() throws Exception {
        Activity_start start = launch();
        start.volume.performClick();
        assertEquals(0, prefs().getInt("volume", -1));
        assertBackground(R.drawable.button_sound_off_selector, start.volume);
        // Each GameTest.open builds a fresh game, so its board reflects the value stored at that
        // moment.
        assertFalse(GameTest.open(1).board.volume);
        start.volume.performClick();
        assertEquals(1, prefs().getInt("volume", -1));
        assertBackground(R.drawable.button_sound_on_selector, start.volume);
        assertTrue(GameTest.open(1).board.volume);
    }

    @Test
    public void animationToggleFlipsStoredValueAndBackground() throws Exception {
        Activity_start start = launch();
        start.animation.performClick();
        assertEquals(0, prefs().getInt("animation", -1));
        assertBackground(R.drawable.button_anim_off_selector, start.animation);
        // Without animation the ball crosses the 4-wide board of level 1 in one step.
        MySurfaceView board = GameTest.open(1).board;
        assertEquals(3 * board.wdt, board.dx, 0.01f);
        start.animation.performClick();
        assertEquals(1, prefs().getInt("animation", -1));
        assertBackground(R.drawable.button_anim_on_selector, start.animation);
        board = GameTest.open(1).board;
        // With animation back on, the expected value is a tenth of the value with animation off.
        assertEquals(3 * board.wdt / 10, board.dx, 0.01f);
    }

    @Test
    public void storedOffShowsOffAtStart() throws Exception {
        // Seeding zeros before launch checks that the activity keeps stored settings rather than
        // resetting them to 1.
        prefs().edit().putInt("volume", 0).putInt("animation", 0).commit();
        Activity_start start = launch();
        assertBackground(R.drawable.button_sound_off_selector, start.volume);
        assertBackground(R.drawable.button_anim_off_selector, start.animation);
        assertEquals(0, prefs().getInt("volume", -1));
    }

    @Test
    public void startOpensLevelPicker() throws Exception {
        Activity_start start = launch();
        // The picker is only recorded as the next started intent; nothing is launched.
        start.start.performClick();
        assertEquals(Activity_level.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
