/*
 * Feeds each touch event to an Android GestureDetector that calls back into this class. Flings
 * become one of four swipe directions and double taps go straight to the listener.
 */
package ru.torsavex.www.catchball;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches it is fed into swipes (MySurfaceView.SWIPE_*) and double taps for its listener.
 */
public class Simplegesturefilter extends GestureDetector.SimpleOnGestureListener {

    public interface SimpleGestureListener {
        void onSwipe(int direction);

        void onDoubleTap();
    }

    // A fling shorter than this along its main axis is no swipe.
    static final int SWIPE_MIN_DISTANCE = 50;

    private final GestureDetector detector;
    private final SimpleGestureListener listener;

    public Simplegesturefilter(Activity context, SimpleGestureListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, this);
    }

    public void onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // The axis with the larger travel wins, and a tie (|dx| == |dy|) takes the vertical
        // branch. Example: dx = 80, dy = -30 gives SWIPE_RIGHT; dx = 20, dy = 90 gives SWIPE_DOWN.
        if (Math.abs(dx) > Math.abs(dy)) {
            // Returning false reports the fling as unhandled, and the listener is not called.
            if (Math.abs(dx) < SWIPE_MIN_DISTANCE) return false;
            listener.onSwipe(dx > 0 ? MySurfaceView.SWIPE_RIGHT : MySurfaceView.SWIPE_LEFT);
        } else {
            if (Math.abs(dy) < SWIPE_MIN_DISTANCE) return false;
            listener.onSwipe(dy > 0 ? MySurfaceView.SWIPE_DOWN : MySurfaceView.SWIPE_UP);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        listener.onDoubleTap();
        return true;
    }
}
