/*
 * Implements a checkable tag button shaped by a SquareShaper from the view's SHAPER styleable
 * attributes, with both durations fixed at 200 and horizontal padding widened by the l_size
 * dimension. The dimension is read before the try block so the anonymous shaper can capture it as
 * an effectively final local.
 */
package com.welrino.tags_for_promo.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import config.SquareShaper;
import app.resources.StyleableIds;
import com.fenlavo.view.widget.shaper.CheckedButton;

import com.fenlavo.view.widget.shaper.ShaperBase;
import com.sunraylabs.tags_for_promo.R;

public class TagCheckView extends CheckedButton {

  public TagCheckView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected ShaperBase createShaper(Context context, AttributeSet attrs) {
    final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.SHAPER, 0, 0);
    if (typedArray == null)
      throw new Resources.NotFoundException("lalala");

    // The cast truncates toward zero, so 12.75 px becomes 12, whereas getDimensionPixelSize would
    // round.
    int margin = (int) getResources().getDimension(R.dimen.l_size);
    try {
      SquareShaper shaper = new SquareShaper(this, context, typedArray) {
        @Override
        protected int computePaddingX() {
          // Adds the margin to the padding computed by the parent, so each side gets the extra
          // l_size width.
          return super.computePaddingX() + margin;
        }

        @Override
        protected int getAnimDuration() {
          return 200;
        }

        @Override
        protected int getLongDuration() {
          return 200;
        }
      };

      return shaper;
    } finally {
      typedArray.recycle();
    }
  }

}
