/*
 * Shows the level picker as four swipeable pages, each a grid of 16 buttons, where page p, button
 * k is level p·16 + k. It reads the level count from countlvl and each level's star rating from
 * the lvlsetting preferences, which Activity_game writes. onCreate builds the pages and buttons
 * once. onResume recounts the stars and redraws every page's star images and lock overlay, so a
 * game result shows on return. A button starts Activity_game with its level in the LVL extra.
 */
package ru.torsavex.www.catchball;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Activity_level extends Activity{
    /**
     * Same preferences name as the game screen, so both screens read and write one store.
     */
    public static final String LVL_PREFERENCES = "lvlsetting";
    int LVL_COLUMNS, LVL_ROWS;
    int maxlvl;
    /**
     * Star ratings indexed by level number starting at 1. Slot 0 is unused, which is why the array
     * size is maxlvl + 1.
     */
    int[] star;
    int starCount;
    SharedPreferences mSettings;
    TextView TV_blockCount;
    LinearLayout block, spacer, top;
    LayoutInflater inflater;
    ViewPager viewpager;
    PageAdapter pageAdapter;
    View view;
    DisplayMetrics display;
    LinearLayout advertising;
    private AdView adview;

    /**
     * The four inflated pages, kept so onResume can refresh them in place.
     */
    List<View> pages;

    @Override
    public void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        setContentView(R.layout.layout_changeleven);
        display = getResources().getDisplayMetrics();
        // Width over height. A 1080×1920 portrait screen gives 0.5625. A ratio above 0.7 takes the
        // wider-screen weights, with a zero-weight spacer and a taller pager.
        float aspect = (float) display.widthPixels/display.heightPixels;
        top = (LinearLayout) findViewById(R.id.linearLayoutButton);
        spacer = (LinearLayout) findViewById(R.id.spacer);
        advertising = (LinearLayout) findViewById(R.id.advertising);
        adview= (AdView) findViewById(R.id.adView);
        viewpager = (ViewPager) findViewById(R.id.view2);
        inflater = LayoutInflater.from(this);

        //Для планшетов
        if (aspect >0.7){
            advertising.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.08f));
            spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0f));
            viewpager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.8f));
            top.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.1f));
        }else {
            advertising.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.1f));
            spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.05f));
            viewpager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.7f));
            top.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.12f));
        }

        AdRequest adR= new  AdRequest.Builder().build();
        adview.loadAd(adR);
        //Прочтение сохраненных данных
        mSettings = getSharedPreferences(LVL_PREFERENCES,MODE_PRIVATE);
        // Each page holds LVL_ROWS × LVL_COLUMNS = 16 levels. showStar, setButton and the ids
        // button_1 to button_16 all rely on this count.
        LVL_ROWS = 4;
        LVL_COLUMNS = 4;
        maxlvl = 0;
        try{
            InputStream instr = getResources().openRawResource(R.raw.countlvl);
            InputStreamReader fis = new InputStreamReader(instr);
            BufferedReader bf = new BufferedReader(fis);
            String s = bf.readLine();
            bf.close();
            // The first three characters are the level count, so 064 becomes 64. If reading fails,
            // maxlvl stays 0 and every button and star slot is hidden.
            maxlvl = new Integer(s.substring(0, 3));
            star = new int[maxlvl+1];
        }catch (Exception e){
            e.printStackTrace();
        }

        //посчитаем количество звезд
        setStar();

        //добавляем страницы
        pages = new ArrayList<View>();
        // Exactly four pages are built, covering at most 64 levels. setButton hides the slots past
        // maxlvl.
        pages.add(createView(0));
        pages.add(createView(1));
        pages.add(createView(2));
        pages.add(createView(3));
        pageAdapter= new PageAdapter(pages);
        viewpager.setAdapter(pageAdapter);
        viewpager.setCurrentItem(0);
        UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.view4);
        indicator.setViewPager(viewpager);
        indicator.setFades(false);
    }

    @Override
    protected void onResume(){
        super.onResume();
        adview.resume();
        // Stars are recounted on every resume, so ratings earned in the game appear when the
        // player comes back.
        setStar();
        TextView starEarned = (TextView) findViewById(R.id.star_earned);
        // The possible total is three stars per level, e.g. "5 of 96" with 32 levels.
        starEarned.setText(String.valueOf(starCount) + " " + getString(R.string.of)+ " " + maxlvl*3);
        // Each of the four pages gets its star images and lock overlay redrawn from the fresh
        // counts.
        for (int k = 0; k < 4; k++){
            showStar(pages.get(k), k);
            setLvLBlock(pages.get(k), k);
        }
    }

    @Override
    protected void onPause(){
        adview.pause();
        super.onPause();
    }
    @Override
    protected  void onDestroy(){
        adview.destroy();
        super.onDestroy();
    }
    @Override
    public void onBackPressed(){
        finish();
    }

    //Отвечает за показ звезд на кнопках
    void showStar(View view, int add) {
        // Slot k (0–15) on page add is level k + 1 + add·16, so slot 0 on page 2 is level 33. For
        // an existing level, earned stars get the galaxy drawable and the rest get a transparent
        // background. Slots past maxlvl hide all three images. A rating outside 0–3 leaves the
        // images unchanged.
        for (int k = 0; k < (LVL_COLUMNS * LVL_ROWS); k++) {
            if (maxlvl >= (k + 1) + (add * (LVL_COLUMNS * LVL_ROWS))) {
                if (star[((k + 1) + (add * (LVL_COLUMNS * LVL_ROWS)))] == 0) {
                    SquareImageView img1 = (SquareImageView) view.findViewById(getResources().getIdentifier("star_1_" + String.valueOf(k + 1), "id", getPackageName()));
                    // A fully transparent colour hides the star picture but keeps the image
                    // visible, so the row keeps its space.
                    img1.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    img1.setVisibility(View.VISIBLE);
                    SquareImageView img2 = (SquareImageView) view.findViewById(getResources().getIdentifier("star_2_" + String.valueOf(k + 1), "id", getPackageName()));
                    img2.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    img2.setVisibility(View.VISIBLE);
                    SquareImageView img3 = (SquareImageView) view.findViewById(getResources().getIdentifier("star_3_" + String.valueOf(k + 1), "id", getPackageName()));
                    img3.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    img3.setVisibility(View.VISIBLE);
                } else if (star[((k + 1) + (add * (LVL_COLUMNS * LVL_ROWS)))] == 1) {
                    SquareImageView img1 = (SquareImageView) view.findViewById(getResources().getIdentifier("star_1_" + String.valueOf(k + 1), "id", getPackageName()));
                    img1.setBackgroundResource(R.drawable.galaxy);
                    img1.setVisibility(View.VISIBLE);
                    SquareImageView img2 = (SquareImageView) view.findViewById(getResources().getIdentifier("star_2_" + String.valueOf(k + 1), "id", getPackageName()));
                    img2.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    img2.setVisibility(View.VISIBLE);
                    SquareImageView img3 = (SquareImageView) view.findViewById(getResources().getIdentifier("star_3_" + String.valueOf(k + 1), "id", getPackageName()));
                    img3.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    img3.setVisibility(View.VISIBLE);
                } else if (star[((k + 1) + (add * (LVL_COLUMNS * LVL_ROWS)))] == 2) {
                    SquareImageView img1 = (SquareImageView) view.findViewById(getResources().getIdentifier("star_1_" + String.valueOf(k + 1), "id", getPackageName()));
                    img1.setBackgroundResource(R.drawable.galaxy);
                    img1.setVisibility(View.VISIBLE);
                    SquareImageView img2 = (SquareImageView) view.findViewById(getResources().getIdentifier("star_2_" + String.valueOf(k + 1), "id", getPackageName()));
                    img2.setBackgroundResource(R.drawable.galaxy);
                    img2.setVisibility(View.VISIBLE);
                    SquareImageView img3 = (SquareImageView) view.findViewById(getResources().getIdentifier("star_3_" + String.valueOf(k + 1), "id", getPackageName()));
                    img3.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    img3.setVisibility(View.VISIBLE);
                } else if (star[((k + 1) + (add * (LVL_COLUMNS * LVL_ROWS)))] == 3) {
                    SquareImageView img1 = (SquareImageView) view.findViewById(getResources().getIdentifier("star_1_" + String.valueOf(k + 1), "id", getPackageName()));
                    img1.setBackgroundResource(R.drawable.galaxy);
                    img1.setVisibility(View.VISIBLE);
                    SquareImageView img2 = (SquareImageView) view.findViewById(getResources().getIdentifier("star_2_" + String.valueOf(k + 1), "id", getPackageName()));
                    img2.setBackgroundResource(R.drawable.galaxy);
                    img2.setVisibility(View.VISIBLE);
                    SquareImageView img3 = (SquareImageView) view.findViewById(getResources().getIdentifier("star_3_" + String.valueOf(k + 1), "id", getPackageName()));
                    img3.setBackgroundResource(R.drawable.galaxy);
                    img3.setVisibility(View.VISIBLE);
                }
            }else {
                // INVISIBLE rather than GONE keeps the grid layout the same for empty slots.
                SquareImageView img1 = (SquareImageView) view.findViewById(getResources().getIdentifier("star_1_"+ String.valueOf(k+1), "id", getPackageName()));
                img1.setVisibility(View.INVISIBLE);
                SquareImageView img2 = (SquareImageView) view.findViewById(getResources().getIdentifier("star_2_" + String.valueOf(k + 1), "id", getPackageName()));
                img2.setVisibility(View.INVISIBLE);
                SquareImageView img3 = (SquareImageView) view.findViewById(getResources().getIdentifier("star_3_" + String.valueOf(k + 1), "id", getPackageName()));
                img3.setVisibility(View.INVISIBLE);
            }
        }
    }

    //кнопки уровней на странице
   void setButton(View viewPage, int add){
       // Buttons are looked up by the id names button_1 to button_16. Button k on page add is
       // level add·16 + k, so button 4 on page 1 is level 20.
       for (int k = 1; k <= (LVL_COLUMNS*LVL_ROWS); k++){
       SquareImageButton bt = (SquareImageButton)viewPage.findViewById(getResources().getIdentifier("button_"+String.valueOf(k),"id",getPackageName()));
           if (maxlvl >= (add*(LVL_COLUMNS*LVL_ROWS))+k){
               bt.setVisibility(View.VISIBLE);
               bt.setText(String.valueOf((add*(LVL_COLUMNS*LVL_ROWS))+k));
               // A final local is needed so the click listener can capture this level number.
               final int lvlNum = (add * (LVL_COLUMNS * LVL_ROWS)) + k;
               bt.setOnClickListener(new View.OnClickListener() {
                   public void onClick(View v) {
                       Intent i = new Intent(Activity_level.this, Activity_game.class);
                       // Activity_game reads this LVL extra as the level to load first.
                       i.putExtra("LVL", lvlNum);
                       startActivity(i);
                   }
               });
           } else {
               bt.setVisibility(View.INVISIBLE);
           }
   }}

    View createView(int page){
        // Inflated without a parent, so the page adapter attaches it. block and TV_blockCount are
        // overwritten for each page, which is why setLvLBlock looks them up again.
        view = inflater.inflate(R.layout.layout_level, null);
        block = (LinearLayout) view.findViewById(R.id.linearLayout_block);
        TV_blockCount = (TextView) view.findViewById(R.id.TV_blockCount);
        setButton(view, page);
        return view;
    }

    /**
     * A missing key counts as 0 stars. starCount is the sum over levels 1 to maxlvl.
     */
    void setStar() {

        starCount = 0;
        for (int k = 1; k <= maxlvl; k++) {
            if (mSettings.contains("stars"+String.valueOf(k))) {
                star[k] = mSettings.getInt("stars"+String.valueOf(k), 0);
            }else {
                star[k] = 0;
            }
            starCount += star[k];
        }
    }

    /**
     * Page k unlocks at 40·k total stars, so page 0 is always open. With 65 stars, page 1 (needs
     * 40) is open, while page 2 needs 80 and its overlay shows 15.
     */
    void setLvLBlock(View viewPage, int k){
        block = (LinearLayout) viewPage.findViewById(R.id.linearLayout_block);
        TV_blockCount = (TextView) viewPage.findViewById(R.id.TV_blockCount);
        // The overlay stays on top of the page's buttons while visible, and the text gives the
        // stars still missing.
        if ((40*k) <= starCount) {
            block.setVisibility(View.INVISIBLE);
        }else {
            block.setVisibility(View.VISIBLE);
            TV_blockCount.setText(String.valueOf((40*k) - starCount));
        }
    }
}
