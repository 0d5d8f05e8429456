/*
 * Runs one puzzle level at a time. next_lvl reads a raw map resource into a flat Cell array and
 * hands it to MySurfaceView. onSwipe slides the ball through that array until a wall stops it, and
 * finishLevel rates the move count and shows Dialog_congratulate. Gestures reach onSwipe and
 * onDoubleTap through Simplegesturefilter, which dispatchTouchEvent feeds. Records, star
 * thresholds and star ratings live in the lvlsetting SharedPreferences, keyed by a prefix plus the
 * level number. onCreate reads the level count and seeds high scores before its first next_lvl
 * call, since both loading and rating depend on them.
 */
package ru.torsavex.www.catchball;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Activity_game extends Activity implements Simplegesturefilter.SimpleGestureListener{
    /**
     * Row-major index into matrix of the cell holding the ball. A move up subtracts width, a move
     * down adds width, and left and right step by one.
     */
    int metka;
    MySurfaceView board;
    TextView TV_currentResult, TV_bestResult, TV_level, TV_helper;
    Cell[] matrix;
    int width;
    /**
     * These reader fields are shared by onCreate and next_lvl. Each method opens and closes its
     * own chain before returning.
     */
    InputStream instr;
    InputStreamReader fis;
    BufferedReader bf;
    SharedPreferences mSettings;
    /**
     * Preferences file name. Activity_level opens the same name, so the stars written here are the
     * ones the level screen counts.
     */
    public static final String LVL_PREFERENCES = "lvlsetting";

    /**
     * Level used by retry, double tap and Next. Only doNextClick raises it, and next_lvl resets it
     * to 1 when it passes maxlvl.
     */
    int start;
    /**
     * Moves in the current attempt, reset by next_lvl. A swipe adds one however many cells the
     * ball crosses, and adds nothing if the ball can't move.
     */
    int counter;
    int lvl;
    private Simplegesturefilter detector;
    int maxlvl;
    DisplayMetrics display;
    float margin;
    LinearLayout advertising;
    private  AdView adview;
    int starCount;

    /**
     * Cells with body 2 still to reach. The value comes from the map header and drops each time
     * the ball enters such a cell.
     */
    int finishnumber;

    LinearLayout LL_playArea, plates;
    TextView TV_l;
    Dialog_congratulate dial;

    //загрузить уровень
    public void next_lvl(int k){
            // Loads level k from raw resource mapK. When k is past maxlvl it calls finish(), loads
            // map1 instead and sets k and start back to 1. An IOException is only printed, so the
            // board keeps its previous state.
            try {
                Resources res = getResources();
                counter = 0;
                if (maxlvl >= k) {
                    instr = res.openRawResource(res.getIdentifier("map" + String.valueOf(k), "raw", getPackageName()));
                } else {
                    finish();
                    instr = res.openRawResource(R.raw.map1);
                    k = start = 1;
                }
                lvl = k;
                fis = new InputStreamReader(instr);
                bf = new BufferedReader(fis);
                String line = bf.readLine();

                board = (MySurfaceView) findViewById(R.id.view5);
                // The header is read by fixed columns: a one-digit width at column 0, a two-digit
                // count at columns 4–5, and two-digit move thresholds at 7–8, 10–11 and 13–14. A
                // width of 5 gives a 5×5 board of 25 cells.
                width = Integer.valueOf(line.substring(0,1));
                finishnumber = Integer.valueOf(line.substring(4,6));
                matrix = new Cell[width*width];
                //пороги ходов для звезд
                save("need"+String.valueOf(k)+"_", "1", Integer.valueOf(line.substring(7,9)));
                save("need"+String.valueOf(k)+"_", "2", Integer.valueOf(line.substring(10,12)));
                save("need"+String.valueOf(k)+"_", "3", Integer.valueOf(line.substring(13,15)));


                // The result is 5% of the screen width plus 0.5, so the int cast rounds it. On a
                // 1080-pixel screen, 1080 − 1026 + 0.5 = 54.5, which gives 54 px of padding.
                margin = (display.widthPixels - display.widthPixels * 0.95f) + 0.5f;

                TV_helper.setPadding((int)margin,0, 0, 0);
                plates.setPadding((int)margin,0, (int)margin, 0);
                LL_playArea.setPadding(0,(int)margin,0,0);

                TV_currentResult.setText(Integer.toString(counter));
                // 100 is the value onCreate stores for levels never finished, so it is shown as a
                // dash.
                if ((load("highscore", String.valueOf(k))) !=100) {
                    TV_bestResult.setText(String.valueOf(load("highscore", String.valueOf(k))));
                } else {
                    TV_bestResult.setText("-");
                }
                TV_level.setText(Integer.toString(k));
                //читаем клетки поля
                int k1 = 0;
                // Each remaining line is one cell, read row by row. Five single characters at
                // columns 0, 2, 4, 6 and 8 go to the Cell constructor. A line whose first
                // character is 1 marks the ball's start cell; if several do, the last one wins.
                while ((line = bf.readLine()) != null) {
                    matrix[k1] = new Cell(line.substring(0, 1), line.substring(2, 3), line.substring(4, 5), line.substring(6, 7), line.substring(8, 9));
                    if (new Integer(line.substring(0, 1)) == 1) metka = k1;
                    k1++;
                }
                bf.close();
                fis.close();
                instr.close();
                // The board is initialised only after every cell is read, because init receives
                // the whole array and the ball index.
                board.init(metka, matrix, width);
            }catch (IOException e){
                e.printStackTrace();
            }
        }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_game);
        plates = (LinearLayout) findViewById(R.id.plates);
        advertising = (LinearLayout) findViewById(R.id.advertising);
        adview= (AdView) findViewById(R.id.adView);
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                advertising.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.1f));
            }
        });
        AdRequest adR= new  AdRequest.Builder().build();
        adview.loadAd(adR);

        Intent i = getIntent();
        display = getResources().getDisplayMetrics();
        dial = new Dialog_congratulate();
        //определяем элементы
        LL_playArea = (LinearLayout) findViewById(R.id.LL_playArea);
        TV_currentResult = (TextView) findViewById(R.id.TV_currentResult);
        TV_bestResult = (TextView) findViewById(R.id.TV_bestResult);
        TV_level = (TextView) findViewById(R.id.TV_level);
        TV_l = (TextView) findViewById(R.id.TV_l);
        TV_helper = (TextView) findViewById(R.id.TV_helper);
        // The filter calls back into onSwipe and onDoubleTap. It only sees events because
        // dispatchTouchEvent forwards them.
        detector = new Simplegesturefilter(this,this);

        //задаем начальные значения
        start = i.getIntExtra("LVL",1);
        mSettings = getSharedPreferences(LVL_PREFERENCES,MODE_PRIVATE);

        //сколько всего уровней
        try{
            instr = getResources().openRawResource(R.raw.countlvl);
            fis = new InputStreamReader(instr);
            bf = new BufferedReader(fis);
            // The first three characters give the level count, so 032 becomes 32. If reading
            // fails, maxlvl stays 0 and next_lvl falls back to map1.
            maxlvl = Integer.valueOf(bf.readLine().substring(0,3));
            bf.close();
            fis.close();
            instr.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        //посмотрим если резалт
        for (int j = 1; j <= maxlvl; j++) {
            if (load("highscore",String.valueOf(j)) == 0){
                save("highscore",String.valueOf(j), 100);
            }
        }

        next_lvl(start);
    }

    public boolean dispatchTouchEvent(MotionEvent me) {

        // Every touch goes to the gesture filter before normal dispatch, so swipes are seen
        // anywhere on screen, including over child views.
        this.detector.onTouchEvent(me);
        return super.dispatchTouchEvent(me);
    }

    @Override
    public void onDoubleTap() {
        // A double tap reloads the current level, resetting the move counter and the board.
        next_lvl(start);
    }

    /**
     * Writes one int under the key mode + prov. For example, save("highscore", "3", 12) stores
     * highscore3 = 12. apply() commits asynchronously.
     */
    void save(String mode, String prov, int rec){
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(mode+prov, rec);
        editor.apply();
    }

    /**
     * Returns 0 both for a stored 0 and for a missing key, which is why high scores use 100 as
     * their unset value.
     */
    int load(String mode, String prov){
        if (mSettings.contains(mode+prov)) {
            return mSettings.getInt(mode+ prov, 0);
        }else {
            return 0;
        }
    }

    /**
     * Turns a move count into 0–3 stars, treating the level's thresholds as exclusive upper
     * bounds. With need_1 = 20, need_2 = 15 and need_3 = 10: 8 moves gives 3 stars, 12 gives 2, 17
     * gives 1, and 20 or more gives 0.
     */
    int rateRun(int lvlLast, int moving){
        int starslvlLast = 0;
        if (moving >= load("need", String.valueOf(lvlLast)+"_1")){
            // For zero stars the stored rating is only written when it is below 0, so an earlier
            // result stays.
            if (load("stars", String.valueOf(lvlLast)) < 0){
                save("stars", String.valueOf(lvlLast), 0);
            }
        } else if (moving < load("need", String.valueOf(lvlLast)+"_3")){
                // Each branch saves only when the stored rating is lower, so a worse run never
                // lowers a level's stars.
                if (load("stars", String.valueOf(lvlLast)) < 4){
                    save("stars", String.valueOf(lvlLast), 3);
                }
            starslvlLast = 3;
        }else if (moving < load("need", String.valueOf(lvlLast)+"_2")){
                if (load("stars", String.valueOf(lvlLast)) < 3){
                    save("stars", String.valueOf(lvlLast), 2);
                }
            starslvlLast = 2;
        }else if (moving < load("need", String.valueOf(lvlLast)+"_1")){
                if (load("stars", String.valueOf(lvlLast)) < 2){
                    save("stars", String.valueOf(lvlLast), 1);
                }
            starslvlLast = 1;
        }

        return  starslvlLast;
    }

    // Если свайп
    @Override
    public void onSwipe(int direction) {
        boolean check = false;
        // The start cell is kept so the board gets both the old and the new positions below.
        board.metka_old = metka;
        switch (direction) {
            case MySurfaceView.SWIPE_UP:
                // The ball moves up one row per step until a cell with a top wall. The map must
                // close its border with walls to keep the index inside matrix.
                while (matrix[metka].top != 1) {
                    // Each cell the ball leaves is set to 0. This also clears a body-2 cell the
                    // ball entered on the previous step.
                    matrix[metka].body = 0;
                    metka -= width;
                    // check makes the counter rise once per swipe, and only once the ball has
                    // actually left its cell.
                    if (!check){
                        counter++;
                        check = true;
                    }
                    if (matrix[metka].body == 2) {
                        finishnumber--;

                    }
                    // When the count drops below 1, finishLevel runs at once, but the loop still
                    // carries the ball on to the wall.
                    if ((matrix[metka].body == 2) && finishnumber < 1) {
                        finishLevel(lvl, counter);
                    }
                }
                break;
            case MySurfaceView.SWIPE_DOWN:
                // Same slide as the up case, one row down per step until a cell whose bot is 1.
                while (matrix[metka].bot != 1) {

                    matrix[metka].body = 0;
                    metka += width;
                    if (!check){
                        counter++;
                        check = true;
                    }
                    if (matrix[metka].body == 2) {
                        finishnumber--;

                    }
                    if ((matrix[metka].body == 2) && finishnumber < 1) {
                        finishLevel(lvl, counter);
                    }
                }
                break;
            case MySurfaceView.SWIPE_LEFT:
                // Left and right move by one index, so only the cell's left or right flag stops
                // the ball.
                while (matrix[metka].left != 1) {

                    matrix[metka].body = 0;
                    metka--;
                    if (!check){
                        counter++;
                        check = true;
                    }
                    if (matrix[metka].body == 2) {
                        finishnumber--;

                    }
                    if ((matrix[metka].body == 2) && finishnumber < 1) {
                        finishLevel(lvl, counter);
                    }
                }
                break;
            case MySurfaceView.SWIPE_RIGHT:
                while (matrix[metka].right != 1) {

                    matrix[metka].body = 0;
                    metka++;
                    if (!check){
                        counter++;
                        check = true;
                    }

                    if (matrix[metka].body == 2) {
                        finishnumber--;

                    }
                    if ((matrix[metka].body == 2) && finishnumber < 1) {
                        finishLevel(lvl, counter);
                    }
                }
                break;
        }
                // The cell where the ball stops is marked with body 1.
                matrix[metka].body = 1;
                TV_currentResult.setText(Integer.toString(counter));

                // The pixel centre is half the board margin, plus half a cell, plus the column (or
                // row) times the cell width. With width 5 and metka 12, the ball is in column 12 %
                // 5 = 2 and row 12 / 5 = 2.
                board.x = (board.margin / 2 + board.wdt / 2 + (metka % width) * board.wdt);
                board.y = (board.margin / 2 + board.wdt / 2 + (metka / width) * board.wdt);
                board.x_old = (board.margin / 2 + board.wdt / 2 + (board.metka_old % width) * board.wdt);
                board.y_old = (board.margin / 2 + board.wdt / 2 + (board.metka_old / width) * board.wdt);
                board.direction = direction;
                // The timer is started only when board.t is null, both here and in onResume.
                if (board.t == null)
                board.initTimer();

    }

    //функции для диалога
    public void doNextClick() {
        // Next needs 32 total stars for each full 16 in start + 1, using integer division. From
        // start 14 the need is 0; from start 15 it is 32, so level 16 needs 32 stars. Without
        // enough stars the activity closes.
        setStar();
        if (((start+1)/16)*32 > starCount){
            finish();
        }else {
            start++;
            next_lvl(start);
            TV_currentResult.setText(Integer.toString(counter));
        }
    }
    public void doRetryClick() {
        // next_lvl already resets counter to 0, so the refreshed text shows 0.
        next_lvl(start);
        TV_currentResult.setText(Integer.toString(counter));
    }
    public void doMenuClick() {
        finish();
    }

    public void finishLevel (int lvl, int counter){
            // The rating is computed before the record check. Since unset records hold 100, any
            // count below 100 becomes the first record.
            dial.star_count = rateRun(lvl, counter);
            if (load("highscore",String.valueOf(lvl)) > counter) {
                save("highscore",String.valueOf(lvl),counter);
            }

        finishnumber--;
        matrix[metka].body = 1;
        dial.show(getFragmentManager(), "dialog");
    }

    void setStar() {
        // Totals the stars over all levels, reading only keys that exist. doNextClick uses this
        // total as its gate.
        starCount = 0;
        for (int k = 1; k <= maxlvl; k++) {
            if (mSettings.contains("stars"+String.valueOf(k))) {
                starCount += mSettings.getInt("stars"+String.valueOf(k), 0);
            }
        }
    }
    @Override
    public void onPause(){
        // The ad view is paused, resumed and destroyed together with the activity.
        adview.pause();
        super.onPause();
    }

    @Override
    public void onResume(){

        if (board.t == null)
            board.initTimer();
        adview.resume();
        super.onResume();
    }
    @Override
    protected  void onDestroy(){
        adview.destroy();
        super.onDestroy();
    }
}
