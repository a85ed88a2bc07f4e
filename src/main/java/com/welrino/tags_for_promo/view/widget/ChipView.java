/*
 * Implements a checkable chip that inflates the tag card layout into itself and draws its shape
 * with a SquareShaper whose two durations are fixed at 200. The shaper is built from the SHAPER
 * styleable values of the view's XML attributes. As the parent reports animation progress, the
 * label colour blends between the theme's chip text and background colours. setData puts styled
 * text into that same label.
 */
package com.welrino.tags_for_promo.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import app.bridge.TagsCore;
import config.SquareShaper;
import app.di.ServiceLocator;
import app.resources.StyleableIds;
import app.tags2.TagTheme;

import com.fenlavo.view.widget.shaper.CheckedIconButton;
import com.fenlavo.view.widget.shaper.ShaperBase;
import com.sunraylabs.tags_for_promo.R;

public class ChipView extends CheckedIconButton {

  public ChipView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected ShaperBase createShaper(final Context context, AttributeSet attrs) {
    // The array is recycled in the finally block once the shaper exists, so the shaper has to read
    // everything it needs while it is being constructed.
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
      typedArray.recycle();
    }
  }

  @Override
  protected void onInit(Context context) {
    // Inflating with this as root attaches the layout's children to the chip. textView, a parent
    // field, is then pointed at the hashtag label, which both onAnimationProgress and setData
    // write to.
    LayoutInflater.from(context).inflate(R.layout.view_tag_cardview, this);

    textView = findViewById(R.id.hash_tag_text_view);
  }

  @Override
  public void onAnimationProgress(float animationProgress) {
    TagTheme theme = ServiceLocator.get(TagsCore.class).getTheme();

    // isAnimating() swaps which theme colour is the first and which is the second endpoint passed
    // to interpolate. The blend direction therefore depends on whether an animation is running.
    final int textColor =
            interpolate(
                    animationProgress,
                    isAnimating() ? theme.chipBackgroundColor : theme.chipTextColor,
                    isAnimating() ? theme.chipTextColor : theme.chipBackgroundColor);

    textView.setTextColor(textColor);
  }

  public void setData(SpannableStringBuilder text) {
    textView.setText(text);
  }
}
