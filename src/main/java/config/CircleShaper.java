/*
 * Sizes a circle in layoutShape from the view size and padding, then on each drawShape paints the
 * ripple ring, the optional shadow, the fill and the optional outline in that order, so later
 * layers cover earlier ones.
 */
package config;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;

import com.fenlavo.view.widget.shaper.ShaperBase;
import com.fenlavo.view.widget.shaper.ShaperFrameLayout;

/**
 * A filled circle inside the view's padding; the press ripple grows outward from its edge into the
 * padding.
 */
public class CircleShaper extends ShaperBase {

    protected float centerX;
    protected float centerY;
    protected float radius;

    public CircleShaper(ShaperFrameLayout view, Context context, TypedArray a) {
        super(view, context, a);
    }

    @Override
    protected void layoutShape(int w, int h, int oldW, int oldH) {
        centerX = w / 2f;
        centerY = h / 2f;
        // The radius is half the smaller padded side: a 100×60 view with padding 10 all round
        // gives min(80, 40) / 2 = 20.
        radius = Math.min(w - view.getPaddingLeft() - view.getPaddingRight(),
                h - view.getPaddingTop() - view.getPaddingBottom()) / 2f;
    }

    @Override
    protected void drawShape(Canvas canvas) {
        ripplePaint.setStrokeWidth(progress);
        // A stroke progress wide, centred progress / 2 past the edge, starts at the circle's edge
        // and reaches progress beyond it.
        canvas.drawCircle(centerX, centerY, radius + progress / 2, ripplePaint);
        if (shadowEnabled) {
            canvas.drawCircle(centerX, centerY, radius, shadowPaint);
        }
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        if (outlineEnabled) {
            canvas.drawCircle(centerX, centerY, radius, strokePaint);
        }
    }
}
