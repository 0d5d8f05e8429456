/*
 * Draws a square grid board on a SurfaceView and animates a ball moving from one cell centre
 * toward a target point. init stores the start cell, the cell array and the board size, reads the
 * sound and animation settings, asks for a new layout and starts a Timer that runs DrawerTask
 * every 15 ms. onMeasure derives the margin, the cell size and the per-tick step from the shorter
 * side of the view. Each tick redraws the background, walls and marked cells, moves x_old/y_old
 * toward x/y along direction, then draws the trail and the ball. The timer is cancelled after the
 * placing tick, on arrival, or after more than 10 frames, and the public fields x, y and direction
 * are read on the timer thread.
 */
package ru.torsavex.www.catchball;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback { // основная игра-(чертилка)
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Timer t;
    int fps;
    /**
     * Set in init from the "animation" and "volume" settings, where only a stored 1 turns each on.
     */
    boolean anim,volume=false;
    SoundPool sp;
    int soundIdShot;
    public float x; // цель Х
    public float y; // цель Y
    /**
     * While 0, the next tick puts the ball and its target on the centre of cell metka and ends
     * that run.
     */
    public int indicator;
    public float dx;
    public float dy;
    public int metka;//первая клетка
    public int metka_old;
    public float margin; // остаток площади справа
    public float wdt; // ширина клетки
    public int _wdt; // ширина поля
    public float x_old;
    public float y_old;
    public int width = 5;//размер поля
    public Cell matrix[];
    /**
     * One of the SWIPE_* constants; any other value, including the initial 0, moves nothing and
     * draws no trail.
     */
    public int direction;
    /**
     * Half of this value, in integer division, is added to both ends of vertical walls.
     */
    public int solid = 1;//толщина полос
    /**
     * Shared with draw_bot_layer, which walks the cells row by row through this index.
     */
    int cell = 0;

    DisplayMetrics displaymetrics = getResources().getDisplayMetrics();// получение разрешения экрана pixels
    public static final int SWIPE_UP = 1;// направление
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;
    public static final String LVL_PREFERENCES = "lvlsetting";
    DrawerTask drawer;
    SharedPreferences mSettings;


    public MySurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    public void surfaceChanged(SurfaceHolder holder,
                               int format,
                               int width,
                               int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }


    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    /**
     * m is a row-major cell index, g needs at least w*w entries, and w is the number of cells per
     * side.
     */
    public void init(int m, Cell g[], int w) {
        metka = m;
        matrix = g;
        width = w;
        wdt = _wdt / width;
        indicator = 0;

        // Only one stream, so a new shot sound can't overlap a playing one.
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundIdShot = sp.load(getContext(), R.raw.s1, 1);

        mSettings = getContext().getSharedPreferences(LVL_PREFERENCES, Context.MODE_PRIVATE);
        if (mSettings.getInt("volume", 0) == 1) volume = true;
        else volume = false;

        if (mSettings.getInt("animation", 0) == 1) anim = true;
        else anim = false;
        // dx and dy depend on anim and width, so onMeasure must run again.
        requestLayout();

        initTimer();

    }


    /**
     * A timer is started only when none is running, so a call during a run leaves the running task
     * in charge.
     */
    public void initTimer() {
        drawer = new DrawerTask(getHolder());
        if (t == null) {
            t = new Timer();
            t.scheduleAtFixedRate(drawer, 0, 15);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int _w;

        // _w becomes the shorter side, so the board is always square.
        if (getMeasuredHeight() > getMeasuredWidth()) {
            _w = getMeasuredWidth();
        } else {
            _w = getMeasuredHeight();
        }
        // For a 1080 px shorter side: margin = 1080 - 1026 + 0.5 = 54.5, so the board starts 27.25
        // px from the edge.
        margin = _w - (_w * 0.95f) + 0.5f;
        _wdt = (int) (_w * 0.90f);
        // Both operands are ints, so the cell size is truncated: 972 / 5 = 194, not 194.4.
        wdt = _wdt / width;

        // The expression reduces to (width - 1) * wdt, the distance between the first and last
        // cell centres. With animation it is split into 10 steps, so for width 5 and wdt 194 each
        // tick moves 77.6 px. Without it one tick covers the whole span and the ball snaps to the
        // target.
        if (anim) {
            dx = (margin / 2 + wdt / 2 + width * wdt - (margin / 2 + wdt / 2 + 1 * wdt)) / 10;
            dy = (margin / 2 + wdt / 2 + width * wdt - (margin / 2 + wdt / 2 + 1 * wdt)) / 10;
        } else {
            dx = (margin / 2 + wdt / 2 + width * wdt - (margin / 2 + wdt / 2 + 1 * wdt));
            dy = (margin / 2 + wdt / 2 + width * wdt - (margin / 2 + wdt / 2 + 1 * wdt));
        }

        // The view is made square, 95% of the shorter side, leaving the margin around the 90%
        // board.
        setMeasuredDimension((int) (_w * 0.95), (int) (_w * 0.95));
    }


    /**
     * Draws one frame per tick and counts the frames of the current run.
     */
    class DrawerTask extends TimerTask {


        SurfaceHolder holder;
        Paint paint;
        Canvas canvas;
        /**
         * frames counts ticks of this task only, since initTimer makes a new task for each run;
         * arrived is reset to 0 at the start of each tick.
         */
        int frames = 0, arrived;

        DrawerTask(SurfaceHolder h) {
            holder = h;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }


        public void run() {

            try {
                arrived = 0;

                canvas = null;
                // lockCanvas returns null when the surface is not ready; drawing then throws, the
                // catch swallows it and the null check below skips the unlock.
                canvas = holder.lockCanvas();
                frames++;
                draw_bot_layer(canvas);
                switch (direction) { // работа со временным слоем перемещений
                    case SWIPE_UP: {
                        // Steps while a full step still fits, otherwise snaps to the target.
                        // Example: y_old 500, y 300, dy 80 gives 420, then 340, then 340 < 380 so
                        // y_old becomes 300 and arrived is set.
                        if (y_old >= y + dy) {
                            y_old -= dy;
                        }
                        else {
                            y_old = y;
                            arrived = 1;
                        }
                        break;
                    }
                    case SWIPE_DOWN: {
                        if (y_old <= y - dy) {
                            y_old += dy;
                        }
                        else {
                            y_old = y;
                            arrived = 1;
                        }
                        break;
                    }
                    case SWIPE_LEFT: {
                        if (x_old >= x + dx) {
                            x_old -= dx;
                        }
                        else {
                            x_old = x;
                            arrived = 1;
                        }
                        break;
                    }
                    case SWIPE_RIGHT: {
                        if (x_old <= x - dx) {
                            x_old += dx;
                        }
                        else {
                            x_old = x;
                            arrived = 1;
                        }
                        break;
                    }
                }

                // metka % width is the column and metka / width the row, so metka 7 on a width-5
                // board is column 2, row 1.
                if (indicator==0){
                    indicator++;
                    x = margin / 2 + wdt / 2 + (metka%width) * wdt;
                    x_old = margin / 2 + wdt / 2 + (metka%width) * wdt;

                    y = margin / 2 + wdt / 2 + (metka/width) * wdt;
                    y_old = margin / 2 + wdt / 2 + (metka/width) * wdt;
                    t.cancel();
                    t = null;
                    drawer = null;
                }
                // No trail on the arrival tick, since the ball already sits on the target.
                if (arrived == 0) draw_train_layer(canvas, direction);
                draw_top_layer(canvas);



                // Arrival ends the run. Resetting frames keeps the frame cap below from cancelling
                // the timer a second time.
                if (arrived == 1) {
                    t.cancel();
                    t = null;
                    drawer = null;
                    if (volume)  sp.play(soundIdShot, 1, 1, 0, 0, 1);
                    frames = 0;
                }
                // Ten animated steps cover the longest move, so this cap stops a run that never
                // reaches its target, such as one with no valid direction.
                if (frames > 10) {
                    t.cancel();
                    t = null;
                    drawer = null;
                }
            } catch (Exception e) {
            } finally {
                // Posting the canvas in finally shows the frame even when drawing threw part way.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

        }
    }

    /**
     * Draws four translucent circles behind the ball, opposite its motion, at offsets of 1, 1/4,
     * 1/2 and 3/4 of a step.
     */
    void draw_train_layer(Canvas canvas, int dir) {
        // Stroke width depends on board size and on whether the screen is wider than 700 px; for
        // width 4 or less the paint keeps the width set by the previous draw.
        if (width > 7) {
            if (displaymetrics.widthPixels > 700)
                paint.setStrokeWidth(6);
            else paint.setStrokeWidth(3);
        } else if (width > 5) {
            if (displaymetrics.widthPixels > 700)
                paint.setStrokeWidth(8);
            else paint.setStrokeWidth(4);
        } else if (width > 4) {
            if (displaymetrics.widthPixels > 700)
                paint.setStrokeWidth(12);
            else paint.setStrokeWidth(6);
        }

        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Moving up lowers y, so the trail lies below the ball at larger y.
        if (dir == SWIPE_UP) {
            paint.setColor(Color.argb(16, 250, 93, 58));
            canvas.drawCircle(x_old, y_old + dy, wdt / 4, paint);
            paint.setColor(Color.argb(32, 250, 93, 58));
            canvas.drawCircle(x_old, y_old + dy / 4, wdt / 4, paint);
            paint.setColor(Color.argb(32, 250, 93, 58));
            canvas.drawCircle(x_old, y_old + dy / 2, wdt / 4, paint);
            paint.setColor(Color.argb(64, 250, 93, 58));
            canvas.drawCircle(x_old, y_old + dy / 4 * 3, wdt / 4, paint);

        }
        if (dir == SWIPE_DOWN) {

            paint.setColor(Color.argb(16, 250, 93, 58));
            canvas.drawCircle(x_old, y_old - dy, wdt / 4, paint);
            paint.setColor(Color.argb(32, 250, 93, 58));
            canvas.drawCircle(x_old, y_old - dy / 4, wdt / 4, paint);
            paint.setColor(Color.argb(32, 250, 93, 58));
            canvas.drawCircle(x_old, y_old - dy / 2, wdt / 4, paint);
            paint.setColor(Color.argb(64, 250, 93, 58));
            canvas.drawCircle(x_old, y_old - dy / 4 * 3, wdt / 4, paint);

        }
        if (dir == SWIPE_LEFT) {
            paint.setColor(Color.argb(16, 250, 93, 58));
            canvas.drawCircle(x_old + dx, y_old, wdt / 4, paint);
            paint.setColor(Color.argb(32, 250, 93, 58));
            canvas.drawCircle(x_old + dx / 4, y_old, wdt / 4, paint);
            paint.setColor(Color.argb(32, 250, 93, 58));
            canvas.drawCircle(x_old + dx / 2, y_old, wdt / 4, paint);
            paint.setColor(Color.argb(64, 250, 93, 58));
            canvas.drawCircle(x_old + dx / 4 * 3, y_old, wdt / 4, paint);
        }
        if (dir == SWIPE_RIGHT) {
            paint.setColor(Color.argb(16, 250, 93, 58));
            canvas.drawCircle(x_old - dx, y_old, wdt / 4, paint);
            paint.setColor(Color.argb(32, 250, 93, 58));
            canvas.drawCircle(x_old - dx / 4, y_old, wdt / 4, paint);
            paint.setColor(Color.argb(32, 250, 93, 58));
            canvas.drawCircle(x_old - dx / 2, y_old, wdt / 4, paint);
            paint.setColor(Color.argb(64, 250, 93, 58));
            canvas.drawCircle(x_old - dx / 4 * 3, y_old, wdt / 4, paint);
        }

    }

    /**
     * Draws the ball last so it covers the board and the trail.
     */
    void draw_top_layer(Canvas canvas) {
        if (width > 7) {
            if (displaymetrics.widthPixels > 700)
                paint.setStrokeWidth(6);
            else paint.setStrokeWidth(3);
        } else if (width > 5) {
            if (displaymetrics.widthPixels > 700)
                paint.setStrokeWidth(8);
            else paint.setStrokeWidth(4);
        } else if (width > 4) {
            if (displaymetrics.widthPixels > 700)
                paint.setStrokeWidth(12);
            else paint.setStrokeWidth(6);
        }
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.argb(255, 250, 93, 58));
        // Radius wdt / 4 makes the ball half a cell wide.
        canvas.drawCircle(x_old, y_old, wdt / 4, paint);

    }

    void draw_bot_layer(Canvas canvas) { // фон поля, клетки-цели и стенки
        // cell is the index of the cell being drawn, so it restarts at 0 each frame.
        cell = 0;
        // Clearing the whole canvas first removes the previous frame's ball and trail.
        canvas.drawARGB(255, 250, 248, 239);

        // Walls use thicker strokes than the ball layers for the same board size, and solid
        // follows the stroke width.
        if (width > 7) {
            if (displaymetrics.widthPixels > 700) {
                solid = 8;
                paint.setStrokeWidth(8);

            } else {
                paint.setStrokeWidth(4);
                solid = 4;
            }
        } else if (width > 5) {
            if (displaymetrics.widthPixels > 700) {
                paint.setStrokeWidth(10);
                solid = 10;
            } else {
                paint.setStrokeWidth(6);
                solid = 6;
            }
        } else if (width > 4) {
            if (displaymetrics.widthPixels > 700) {
                paint.setStrokeWidth(12);
                solid = 12;
            } else {
                paint.setStrokeWidth(6);
                solid = 6;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(255, 238, 228, 218));

        // Board fill covers width * wdt px, which can be a few px short of _wdt because wdt was
        // truncated.
        canvas.drawRect(margin / 2, margin / 2, margin / 2 + wdt * width, margin / 2 + wdt * width, paint);

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < width; j++) {
                paint.setStyle(Paint.Style.FILL);
                if (matrix != null) {
                    // A blue square from a quarter to three quarters of the cell marks cells whose
                    // body is 2.
                    if (matrix[cell].body == 2) {
                        paint.setColor(Color.argb(255, 122, 165, 206));
                        canvas.drawRect(margin / 2 + wdt / 4 + j * wdt, margin / 2 + wdt / 4 + i * wdt, margin / 2 + wdt / 4 + j * wdt + wdt / 2, margin / 2 + wdt / 4 + i * wdt + wdt / 2, paint);
                    }
                }
                paint.setColor(Color.argb(255, 186, 172, 159));
                if (matrix != null) {
                    // A wall value other than 0 is a length in cells, so 1 spans one cell and 2
                    // runs on into the next. Vertical walls are stretched by solid / 2 past each
                    // end so they meet the horizontal strokes at the corners.
                    if (matrix[cell].left != 0)
                        canvas.drawLine(margin / 2 + j * wdt, margin / 2 + i * wdt - solid / 2, margin / 2 + j * wdt, margin / 2 + i * wdt + wdt * matrix[cell].left + solid / 2, paint);
                    if (matrix[cell].right != 0)
                        canvas.drawLine(margin / 2 + j * wdt + wdt, margin / 2 + i * wdt - solid / 2, margin / 2 + j * wdt + wdt, margin / 2 + i * wdt + wdt * matrix[cell].right + solid / 2, paint);
                    // Horizontal walls start at the cell's left edge and are not stretched.
                    if (matrix[cell].top != 0)
                        canvas.drawLine(margin / 2 + j * wdt, margin / 2 + i * wdt, margin / 2 + j * wdt + wdt * matrix[cell].top, margin / 2 + i * wdt, paint);
                    if (matrix[cell].bot != 0)
                        canvas.drawLine(margin / 2 + j * wdt, margin / 2 + i * wdt + wdt, margin / 2 + j * wdt + wdt * matrix[cell].bot, margin / 2 + i * wdt + wdt, paint);
                }
                cell++;
            }
        }


    }


}
