package config;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;

import com.fenlavo.view.widget.shaper.ShaperFrameLayout;

/**
 * A circle whose fill color is drawn as a ring of strokeWidth instead of a disc.
 */
public class RingShaper extends CircleShaper {

    public RingShaper(ShaperFrameLayout view, Context context, TypedArray a) {
        super(view, context, a);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(strokeWidth);
    }
}
