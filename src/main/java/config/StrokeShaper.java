package config;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;

import com.fenlavo.view.widget.shaper.ShaperFrameLayout;

/**
 * A rectangle whose fill color is drawn as a frame of strokeWidth instead of a filled area.
 */
public class StrokeShaper extends SquareShaper {

    public StrokeShaper(ShaperFrameLayout view, Context context, TypedArray a) {
        super(view, context, a);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(strokeWidth);
    }
}
