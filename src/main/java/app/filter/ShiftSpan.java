/*
 * Moves text vertically by adding ascent times ratio to the baseline shift, identically when
 * measuring and drawing so layout matches rendering.
 */
package app.filter;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Shifts the text baseline by a fraction of the font ascent
 */
public class ShiftSpan extends MetricAffectingSpan {

    double ratio;

    public ShiftSpan(double ratio) {
        this.ratio = ratio;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Ascent is negative, so a positive ratio raises the text.
        int ascent = (int) (tp.ascent() * ratio);
        tp.baselineShift += ascent;
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        int ascent = (int) (tp.ascent() * ratio);
        tp.baselineShift += ascent;
    }
}
