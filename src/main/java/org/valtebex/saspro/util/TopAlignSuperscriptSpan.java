/*
 * Superscript span that shrinks text by fontScale and raises it so its top meets the top of the
 * full-size text, less shiftPercentage of that distance.
 */
package org.valtebex.saspro.util;

import android.graphics.Paint.FontMetrics;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

public class TopAlignSuperscriptSpan extends SuperscriptSpan {
    protected float fontScale = 1.5f;
    protected float shiftPercentage = 0.00f;

    TopAlignSuperscriptSpan() {
    }

    public TopAlignSuperscriptSpan(float shiftPercentage) {
        // Values outside (0, 1) are ignored and leave the shift at 0.
        if (shiftPercentage > 0 && shiftPercentage < 1.0)
            this.shiftPercentage = shiftPercentage;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        float superscriptAscent = tp.ascent();
        tp.setTextSize(tp.getTextSize() / fontScale);

        /* Find the new position */
        FontMetrics fm = tp.getFontMetrics();
        float ascent = fm.ascent;
        // Adds (1 - shiftPercentage) times the difference between the original and reduced
        // ascents; for example, -28 and -18.7 with shift 0 give -9.3, moving the text up.
        tp.baselineShift += ((superscriptAscent - (superscriptAscent * shiftPercentage)) - (ascent - (ascent * shiftPercentage)));

    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        updateDrawState(tp);
    }
}
