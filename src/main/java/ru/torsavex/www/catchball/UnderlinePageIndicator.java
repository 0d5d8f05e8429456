/*
 * Draws a filled bar one page-width wide whose left edge tracks the ViewPager's current page plus
 * its scroll fraction. It registers itself as the pager's page-change listener and stores
 * currentPage, positionOffset and scrollState from the callbacks. It redraws on each callback and
 * relays it to an optional outside listener. setViewPager must run before setCurrentItem, and
 * before any bar is drawn.
 */
package ru.torsavex.www.catchball;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar one page wide under the current page of a ViewPager, following its scroll. With fades on,
 * the bar shows only while the pages scroll.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private boolean fades = true;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    int currentPage;
    float positionOffset;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(250, 93, 58));
    }

    public void setFades(boolean fades) {
        this.fades = fades;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without a pager, an adapter or pages; the zero-count check also keeps
        // the width division below from dividing by zero.
        if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) return;
        if (fades && scrollState == ViewPager.SCROLL_STATE_IDLE) return;
        float pageWidth = (float) getWidth() / viewPager.getAdapter().getCount();
        // Example: a width of 300 px and 3 pages give pageWidth 100; halfway from page 1 to page 2
        // (currentPage 1, offset 0.5) puts the bar at 150 to 250.
        float left = (currentPage + positionOffset) * pageWidth;
        canvas.drawRect(left, 0, left + pageWidth, getHeight(), paint);
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // This replaces any listener already set on the pager, so outside code must subscribe
        // through this indicator's setOnPageChangeListener.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // currentPage and positionOffset are set here as well, so the bar lands on the new item
        // with no offset even before a pager callback.
        viewPager.setCurrentItem(item);
        currentPage = item;
        positionOffset = 0;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        this.positionOffset = positionOffset;
        invalidate();
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        positionOffset = 0;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        invalidate();
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
