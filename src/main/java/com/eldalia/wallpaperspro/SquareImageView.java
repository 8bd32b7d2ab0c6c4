/*
 * Image view whose height follows its measured width: equal to it on x-large screens, and 4/3 of
 * it otherwise, so a 300 px width gives 400 px. The parent measure runs first so the width is
 * known, and each constructor records the screen size check once.
 */
package com.eldalia.wallpaperspro;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.eldalia.util.Utils;

public class SquareImageView extends AppCompatImageView {

    private boolean tablet = false;

    public SquareImageView(Context context) {
        super(context);
        tablet = Utils.isXLargeScreen(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tablet = Utils.isXLargeScreen(context);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tablet = Utils.isXLargeScreen(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (tablet) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        } else {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 4 / 3);
        }
    }
}
