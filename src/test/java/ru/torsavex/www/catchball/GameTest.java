/*
 * Robolectric tests that drive Activity_game through its real touch path. Helpers open a level
 * through the LVL extra, build fling and double-tap MotionEvents, idle the main looper so posted
 * work runs, and fetch the congratulation dialog by its "dialog" tag. The tests check board state,
 * the on-screen counters, the stars and best results kept in shared preferences, and the dialog's
 * buttons. solveLevel1 solves level 1 in three moves and is reused by several tests.
 */
package ru.torsavex.www.catchball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Playing a level, swipes, restart, the result and the dialog's buttons. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    static Activity_game open(int level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_game.class).putExtra("LVL", level);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist before the tests read them.
        return Robolectric.buildActivity(Activity_game.class, intent).setup().get();
    }

    static String text(Activity_game game, int id) {
        return ((android.widget.TextView) game.findViewById(id)).getText().toString();
    }

    static void touch(Activity_game game, long down, long at, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        game.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A real fling of 200 px, dispatched to the activity as the touch screen would. */
    static void fling(Activity_game game, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        touch(game, t, t, MotionEvent.ACTION_DOWN, 100, 100);
        // Four steps of 50 px along the chosen axis, 10 ms apart, give GestureDetector a velocity
        // to measure; callers pass -1, 0 or 1. Example: fling(game, 1, 0) moves x from 100 to 300
        // while y stays at 100.
        for (int i = 1; i <= 4; i++) {
            touch(game, t, t + 10 * i, MotionEvent.ACTION_MOVE, 100 + dx * 50 * i, 100 + dy * 50 * i);
        }
        touch(game, t, t + 40, MotionEvent.ACTION_UP, 100 + dx * 200, 100 + dy * 200);
        // The wait is in real time, not looper time; the assertions that follow a fling rely on
        // the move having settled by then.
        SystemClock.sleep(500);
    }

    /** Taps a dialog button and lets the main thread run what it posted. */
    static void click(Dialog_congratulate dialog, int button) {
        dialog.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Level 1: down, right, up reaches both targets in three moves. */
    static Dialog_congratulate solveLevel1(Activity_game game) {
        fling(game, 0, 1);
        fling(game, 1, 0);
        fling(game, 0, -1);
        // Idling commits the dialog shown after the last move, so the tag lookup finds it; the
        // lookup gives null if the level did not finish.
        shadowOf(Looper.getMainLooper()).idle();
        return (Dialog_congratulate) game.getFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void openingLevelShowsItsStart() {
        Activity_game game = open(1);
        assertEquals("1", text(game, R.id.TV_level));
        assertEquals("0", text(game, R.id.TV_currentResult));
        assertEquals("-", text(game, R.id.TV_bestResult));
        assertEquals(0, game.metka);
        assertEquals(2, game.finishnumber);
        assertEquals(2, game.matrix[3].body);
    }

    @Test
    public void everyMapClosesItsBorderAndAgreesWithNeighbours() {
        Activity_game game = open(1);
        for (int k = 1; k <= game.maxlvl; k++) {
            game.next_lvl(k);
            int w = game.width, targets = 0;
            for (int i = 0; i < w * w; i++) {
                Cell c = game.matrix[i];
                if (c.body == 2) targets++;
                // Each edge must be a wall on the board border and otherwise match the facing wall
                // of its neighbour. Example: with w = 4, cell 5 is row 1, column 1, so its left
                // must equal cell 4's right and its top must equal cell 1's bot.
                assertEquals(i % w == 0 ? 1 : game.matrix[i - 1].right, c.left);
                assertEquals(i % w == w - 1 ? 1 : game.matrix[i + 1].left, c.right);
                assertEquals(i < w ? 1 : game.matrix[i - w].bot, c.top);
                assertEquals(i >= w * (w - 1) ? 1 : game.matrix[i + w].top, c.bot);
            }
            // The message names the failing map; the declared target count must equal the number
            // of cells with body 2.
            assertEquals("map" + k, game.finishnumber, targets);
        }
    }

    @Test
    public void flingSlidesToWallAndCountsOnlyRealMoves() {
        Activity_game game = open(1);
        // Moving right changes the position, so the count rises to 1; the up fling that follows
        // leaves it at 1, so a move a wall blocks is not counted.
        fling(game, 1, 0);
        assertEquals(1, game.metka);
        assertEquals("1", text(game, R.id.TV_currentResult));
        fling(game, 0, -1);
        assertEquals(1, game.metka);
        assertEquals("1", text(game, R.id.TV_currentResult));
    }

    @Test
    public void doubleTapReloadsTheLevel() {
        Activity_game game = open(1);
        fling(game, 1, 0);
        // Two quick taps 100 ms apart at one point make a double tap, which reloads level 1: the
        // count returns to 0 and the ball (body 1) is back in cell 0.
        long t = SystemClock.uptimeMillis();
        touch(game, t, t, MotionEvent.ACTION_DOWN, 100, 100);
        touch(game, t, t + 10, MotionEvent.ACTION_UP, 100, 100);
        touch(game, t + 100, t + 100, MotionEvent.ACTION_DOWN, 100, 100);
        touch(game, t + 100, t + 110, MotionEvent.ACTION_UP, 100, 100);
        assertEquals("0", text(game, R.id.TV_currentResult));
        assertEquals(0, game.metka);
        assertEquals(1, game.matrix[0].body);
    }

    @Test
    public void finishingShowsStarsAndKeepsTheBestResult() {
        Activity_game game = open(1);
        Dialog_congratulate dialog = solveLevel1(game);
        assertNotNull(dialog);
        assertEquals(3, dialog.star_count);
        assertEquals(R.drawable.galaxy_cong, shadowOf(dialog.s3.getBackground()).getCreatedFromResId());
        assertEquals(3, StartTest.prefs().getInt("highscore1", 0));
        assertEquals(3, StartTest.prefs().getInt("stars1", 0));

        click(dialog, R.id.button);
        assertEquals("0", text(game, R.id.TV_currentResult));
        assertEquals("3", text(game, R.id.TV_bestResult));
        assertEquals(0, game.metka);

        // Right then left wastes two moves, so this solve takes five and earns one star. The
        // second star stays transparent, and the stored best of 3 and 3 stars stay as they were.
        fling(game, 1, 0);
        fling(game, -1, 0);
        dialog = solveLevel1(game);
        assertEquals(1, dialog.star_count);
        assertEquals(R.drawable.galaxy_cong, shadowOf(dialog.s1.getBackground()).getCreatedFromResId());
        assertEquals(0, ((ColorDrawable) dialog.s2.getBackground()).getAlpha());
        assertEquals(3, StartTest.prefs().getInt("highscore1", 0));
        assertEquals(3, StartTest.prefs().getInt("stars1", 0));
    }

    @Test
    public void starsFollowTheMapThresholds() {
        Activity_game game = open(1);
        // map1's thresholds: under 4 moves three stars, under 5 two, under 7 one.
        assertEquals(0, game.rateRun(1, 7));
        assertEquals(1, game.rateRun(1, 6));
        assertEquals(2, game.rateRun(1, 4));
        assertEquals(3, game.rateRun(1, 3));
        // A 4-move run after a 3-move run does not lower the stored stars.
        game.rateRun(1, 4);
        assertEquals(3, StartTest.prefs().getInt("stars1", 0));
    }

    @Test
    public void nextLoadsTheNextLevelAndMenuCloses() {
        Activity_game game = open(1);
        click(solveLevel1(game), R.id.button2);
        assertEquals("2", text(game, R.id.TV_level));
        assertEquals("0", text(game, R.id.TV_currentResult));
        assertEquals(5, game.width);
        // The move step follows the new width: one step spans the 5-wide board.
        assertEquals(4 * game.board.wdt, game.board.dx, 0.01f);

        // finishLevel with level 2 and 20 moves brings the dialog up directly; its third button
        // then finishes the activity.
        game.finishLevel(2, 20);
        shadowOf(Looper.getMainLooper()).idle();
        click(game.dial, R.id.button3);
        assertTrue(game.isFinishing());
    }

    @Test
    public void nextAfterTheLastLevelClosesTheGame() {
        Activity_game game = open(3);
        assertEquals(6, game.width);
        // Level 3 is the last here: 20 moves earns no stars, and the second button ends the game
        // instead of loading another level.
        game.finishLevel(3, 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, game.dial.star_count);
        click(game.dial, R.id.button2);
        assertTrue(game.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void boardDrawsTargetCells() throws InterruptedException {
        Activity_game game = open(1);
        MySurfaceView board = game.board;
        board.t.cancel();
        Thread.sleep(50);
        Bitmap bitmap = Bitmap.createBitmap(board.getMeasuredWidth(), board.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        board.draw_bot_layer(new Canvas(bitmap));
        // Cells are wdt wide after a margin / 2 offset, so column c is centred at margin / 2 + (c
        // + 0.5) * wdt. Column 3 (cell 3, a target) gives the first colour and column 1 the
        // second.
        int y = (int) (board.margin / 2 + board.wdt / 2);
        assertEquals(Color.rgb(122, 165, 206), bitmap.getPixel((int) (board.margin / 2 + 3.5f * board.wdt), y));
        assertEquals(Color.rgb(238, 228, 218), bitmap.getPixel((int) (board.margin / 2 + 1.5f * board.wdt), y));
    }
}
