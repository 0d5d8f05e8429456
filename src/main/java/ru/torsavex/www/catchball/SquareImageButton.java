/*
 * Measures the button with the width spec in both slots, then forces the measured height to the
 * measured width, so layout sees a square whose side the width decides.
 */
package ru.torsavex.www.catchball;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button whose height always equals its measured width.
 */
public class SquareImageButton extends Button {

    public SquareImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
