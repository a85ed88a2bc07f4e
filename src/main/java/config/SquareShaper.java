/*
 * Keeps the padded area in rect, which is set on each layout. Each draw paints the ripple frame
 * around it, then the optional shadow, the fill and the optional outline on top.
 */
package config;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.fenlavo.view.widget.shaper.ShaperBase;
import com.fenlavo.view.widget.shaper.ShaperFrameLayout;

/**
 * A filled rectangle with slightly rounded corners inside the view's padding; the press ripple
 * grows outward from its edge into the padding.
 */
public class SquareShaper extends ShaperBase {

    protected final RectF rect = new RectF();
    protected final float cornerRadius;

    public SquareShaper(ShaperFrameLayout view, Context context, TypedArray a) {
        super(view, context, a);
        // Converts four density-independent pixels to screen pixels, so at density 3 this is 12.
        cornerRadius = 4 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void layoutShape(int w, int h, int oldW, int oldH) {
        rect.set(view.getPaddingLeft(), view.getPaddingTop(), w - view.getPaddingRight(), h - view.getPaddingBottom());
    }

    @Override
    protected void drawShape(Canvas canvas) {
        ripplePaint.setStrokeWidth(progress);
        float half = progress / 2;
        // The rect and the corner radius grow by half of progress so that a stroke progress wide
        // starts at the shape's edge. For example, progress 8 widens each side by 4, and the
        // stroke reaches 8 beyond the edge.
        canvas.drawRoundRect(rect.left - half, rect.top - half, rect.right + half, rect.bottom + half,
                cornerRadius + half, cornerRadius + half, ripplePaint);
        if (shadowEnabled) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint);
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
        if (outlineEnabled) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);
        }
    }
}
