/*
 * Implements a checkable button that keeps the parent's shaper. It only recolours its text as the
 * parent reports animation progress, blending the chip stroke and icon colours of the theme read
 * from TagsCore through the service locator.
 */
package com.welrino.tags_for_promo.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.bridge.TagsCore;
import app.di.ServiceLocator;
import app.tags2.TagTheme;
import com.fenlavo.view.widget.shaper.CheckedButton;

public class RoundCheckView extends CheckedButton {

  public RoundCheckView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onAnimationProgress(float animationProgress) {
    TagTheme theme = ServiceLocator.get(TagsCore.class).getTheme();

    final int textColor =
            interpolate(
                    animationProgress,
                    isAnimating() ? theme.chipStrokeColor : theme.chipIconColor,
                    isAnimating() ? theme.chipIconColor : theme.chipStrokeColor);

    textView.setTextColor(textColor);
  }
}
