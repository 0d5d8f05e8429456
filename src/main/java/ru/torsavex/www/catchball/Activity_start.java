/*
 * Start screen that shows the game's volume and animation toggles and opens the level screen. On
 * creation it reads two int flags from a private preferences file, picks each toggle's on or off
 * background from them, and stores 1 for any flag not yet saved. Clicks on the start, volume and
 * animation buttons are dispatched by view id: start launches Activity_level, and each toggle
 * flips its stored flag between 1 and 0 and swaps its background to match.
 */
package ru.torsavex.www.catchball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Activity_start extends Activity {

    /**
     * Name of the private preferences file holding the "volume" and "animation" flags as ints,
     * where 1 means on and any other value means off.
     */
    public static final String LVL_PREFERENCES = "lvlsetting";
    SharedPreferences mSettings;
    Button start;
    SquareImageButton volume, animation;


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.layout_start);

        mSettings = getSharedPreferences(LVL_PREFERENCES, Context.MODE_PRIVATE);

        start = (Button) findViewById(R.id.start);
        volume = (SquareImageButton) findViewById(R.id.volume);
        animation = (SquareImageButton) findViewById(R.id.animation);

        // A missing key counts as on: the on background is shown and 1 is written. Later reads
        // that default to 0 then find 1, so the first tap on a fresh install turns the setting off
        // instead of leaving it on.
        if (mSettings.contains("volume")) {
            if (mSettings.getInt("volume", 0) == 1) {
                volume.setBackgroundResource(R.drawable.button_sound_on_selector);
            } else {
                volume.setBackgroundResource(R.drawable.button_sound_off_selector);
            }
        } else {
            volume.setBackgroundResource(R.drawable.button_sound_on_selector);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt("volume", 1);
            editor.apply();
        }

        if (mSettings.contains("animation")) {
            if (mSettings.getInt("animation", 0) == 1) {
                animation.setBackgroundResource(R.drawable.button_anim_on_selector);
            } else {
                animation.setBackgroundResource(R.drawable.button_anim_off_selector);
            }
        } else {
            animation.setBackgroundResource(R.drawable.button_anim_on_selector);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt("animation", 1);
            editor.apply();
        }
    }

    /**
     * Chooses the action by the clicked view's id; ids other than the three buttons fall through
     * and do nothing.
     */
    public void b_Click(View v) {
        SharedPreferences.Editor editor;

        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a quick second tap reads the flipped value.
        switch (v.getId()) {
            case R.id.start:
                Intent intent = new Intent(this, Activity_level.class);
                startActivity(intent);
                break;

            case R.id.volume:
                // Only a stored 1 counts as on. For example, 1 becomes 0 with the off background,
                // while 0 or any other value becomes 1 with the on background.
                if (mSettings.getInt("volume", 0) == 1) {
                    volume.setBackgroundResource(R.drawable.button_sound_off_selector);
                    editor = mSettings.edit();
                    editor.putInt("volume", 0);
                    editor.apply();
                } else {
                    volume.setBackgroundResource(R.drawable.button_sound_on_selector);
                    editor = mSettings.edit();
                    editor.putInt("volume", 1);
                    editor.apply();
                }
                break;

            case R.id.animation:
                // Same toggle rule as volume, applied to the "animation" key.
                if (mSettings.getInt("animation", 0) == 1) {
                    animation.setBackgroundResource(R.drawable.button_anim_off_selector);
                    editor = mSettings.edit();
                    editor.putInt("animation", 0);
                    editor.apply();
                } else {
                    animation.setBackgroundResource(R.drawable.button_anim_on_selector);
                    editor = mSettings.edit();
                    editor.putInt("animation", 1);
                    editor.apply();
                }
                break;
        }
    }
}
