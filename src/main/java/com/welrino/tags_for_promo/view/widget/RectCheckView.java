/*
 * Implements a checkable button whose shape is drawn by a SquareShaper configured from the view's
 * SHAPER styleable attributes, with both durations fixed at 200. The bindings here use it for the
 * tops buttons and for the search view's clean and search buttons.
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

public class RectCheckView extends CheckedButton {

  public RectCheckView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected ShaperBase createShaper(Context context, AttributeSet attrs) {
    final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.SHAPER, 0, 0);
    if (typedArray == null)
      throw new Resources.NotFoundException("lalala");
    try {
      SquareShaper shaper = new SquareShaper(this, context, typedArray) {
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
      // Recycling in finally returns the array even when the shaper constructor throws.
      typedArray.recycle();
    }
  }
}
