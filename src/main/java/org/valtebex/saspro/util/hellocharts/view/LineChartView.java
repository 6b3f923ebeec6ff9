/*
 * Extends the chart's draw pass: after the library draws, it scans the bottom axis values for
 * marked ones and draws a full-height line at each visible one. Only the XML-inflation constructor
 * exists.
 */
package org.valtebex.saspro.util.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.util.ChartUtils;

import org.valtebex.saspro.util.hellocharts.model.AxisValue;

/**
 * hellocharts' LineChartView that also draws a vertical line across the chart at each bottom
 * axis value marked with setShowForecastLine(true), in the bottom axis' line colour.
 */
public class LineChartView extends lecho.lib.hellocharts.view.LineChartView {

    private final Paint forecastLinePaint = new Paint();

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One dp converted to pixels for this screen's density.
        forecastLinePaint.setStrokeWidth(ChartUtils.dp2px(getResources().getDisplayMetrics().density, 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn after the chart, so the lines sit on top of it.
        super.onDraw(canvas);
        Axis axis = getLineChartData().getAxisXBottom();
        if (axis == null) {
            return;
        }
        Rect rect = getChartComputator().getContentRectMinusAllMargins();
        forecastLinePaint.setColor(axis.getLineColor());
        for (lecho.lib.hellocharts.model.AxisValue value : axis.getValues()) {
            if (value instanceof AxisValue && ((AxisValue) value).getShowForecastLine()) {
                // Maps the axis value to pixels through the current viewport; values scrolled or
                // zoomed outside the content rectangle are skipped, so no line lands in the
                // margins.
                float x = getChartComputator().computeRawX(value.getValue());
                if (x >= rect.left && x <= rect.right) {
                    canvas.drawLine(x, rect.top, x, rect.bottom, forecastLinePaint);
                }
            }
        }
    }
}
