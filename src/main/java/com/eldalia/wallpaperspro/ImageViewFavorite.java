/*
 * Image view that sets its own height from its measured width. It is square on extra-large screens
 * and 3:4 portrait elsewhere. Each constructor checks the screen size once.
 */
package com.eldalia.wallpaperspro;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.eldalia.util.Utils;

public class ImageViewFavorite extends AppCompatImageView {
  private boolean tablet = false;

  public ImageViewFavorite(Context context) {
    super(context);
    tablet = Utils.isXLargeScreen(context);
  }

  public ImageViewFavorite(Context context, AttributeSet attrs) {
    super(context, attrs);
    tablet = Utils.isXLargeScreen(context);
  }

  public ImageViewFavorite(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    tablet = Utils.isXLargeScreen(context);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = getMeasuredWidth();
    if(tablet) {
      setMeasuredDimension(width, getMeasuredWidth());
    } else {
      // Integer math multiplies before dividing, so a width of 300 gives a height of 400.
      setMeasuredDimension(width, getMeasuredWidth() * 4 / 3);
    }
  }
}
