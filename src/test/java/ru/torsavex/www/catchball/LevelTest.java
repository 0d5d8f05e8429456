/*
 * Robolectric tests of Activity_level, run with stars1 = 3 and stars2 = 1 stored. They check the
 * first page's buttons, stars and star total, and the lock on the second page. They also check the
 * total after a resume, the intent a level button sends, and that UnderlinePageIndicator follows
 * the pager and forwards its callbacks.
 */
package ru.torsavex.www.catchball;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The level picker, and opening a level from it. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {

    static View find(View page, String name) {
        // Resolves an id from its resource name at run time, so tests can name views such as
        // star_2_1 as strings.
        return page.findViewById(page.getResources().getIdentifier(name, "id", page.getContext().getPackageName()));
    }

    static Activity_level open() {
        // commit writes synchronously, so the activity built next reads these values.
        StartTest.prefs().edit().putInt("stars1", 3).putInt("stars2", 1).commit();
        return Robolectric.buildActivity(Activity_level.class).setup().get();
    }

    @Test
    public void pickerShowsLevelsStarsAndLockedPages() {
        Activity_level picker = open();
        View page0 = picker.pages.get(0);
        assertEquals("2", ((TextView) find(page0, "button_2")).getText().toString());
        // With stars on levels 1 and 2 only, buttons up to 3 show, while button 4 and its stars
        // stay hidden, as does the whole second page.
        assertEquals(View.VISIBLE, find(page0, "button_3").getVisibility());
        assertEquals(View.INVISIBLE, find(page0, "button_4").getVisibility());
        assertEquals(View.INVISIBLE, find(page0, "star_1_4").getVisibility());
        assertEquals(View.INVISIBLE, find(picker.pages.get(1), "button_1").getVisibility());
        // Earned stars (all three for level 1, one for level 2) use the galaxy drawable; the
        // unearned ones checked next have alpha 0.
        for (String star : new String[] {"star_1_1", "star_2_1", "star_3_1", "star_1_2"}) {
            assertEquals(star, R.drawable.galaxy, shadowOf(find(page0, star).getBackground()).getCreatedFromResId());
        }
        for (String star : new String[] {"star_2_2", "star_3_2", "star_1_3"}) {
            assertEquals(star, 0, ((ColorDrawable) find(page0, star).getBackground()).getAlpha());
        }
        // 4 of 9 is three plus one earned stars out of three levels with three stars each.
        assertEquals("4 of 9", ((TextView) picker.findViewById(R.id.star_earned)).getText().toString());
        assertEquals(View.INVISIBLE, page0.findViewById(R.id.linearLayout_block).getVisibility());
        View page1 = picker.pages.get(1);
        assertEquals(View.VISIBLE, page1.findViewById(R.id.linearLayout_block).getVisibility());
        assertEquals("36", ((TextView) page1.findViewById(R.id.TV_blockCount)).getText().toString());
    }

    @Test
    public void resumeRecountsStars() {
        // Stars stored while the activity is paused must show after resume, so the total is
        // recounted on resume; only stars3 is stored here, hence 2 of 9.
        ActivityController<Activity_level> controller = Robolectric.buildActivity(Activity_level.class).setup();
        controller.pause();
        StartTest.prefs().edit().putInt("stars3", 2).commit();
        controller.resume();
        TextView earned = controller.get().findViewById(R.id.star_earned);
        assertEquals("2 of 9", earned.getText().toString());
    }

    @Test
    public void levelButtonOpensGameAtThatLevel() {
        Activity_level picker = open();
        find(picker.pages.get(0), "button_2").performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(Activity_game.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("LVL", 0));
    }

    @Test
    public void indicatorFollowsPagerAndForwardsEvents() {
        Activity_level picker = open();
        UnderlinePageIndicator indicator = picker.findViewById(R.id.view4);
        final int[] selected = {-1};
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected[0] = position;
            }
        });
        // Moving the pager fires onPageSelected through the indicator, which updates currentPage
        // and forwards the position.
        picker.viewpager.setCurrentItem(2);
        assertEquals(2, selected[0]);
        assertEquals(2, indicator.currentPage);
        // In the other direction the indicator moves the pager, and the callback still reaches the
        // outside listener.
        indicator.setCurrentItem(1);
        assertEquals(1, picker.viewpager.getCurrentItem());
        assertEquals(1, selected[0]);
    }
}
