package org.valtebex.saspro.util.hellocharts.model;

/**
 * hellocharts' AxisValue that can also mark where the forecast begins; LineChartView draws a
 * vertical line at the value of each marked axis value.
 */
public class AxisValue extends lecho.lib.hellocharts.model.AxisValue {

    private boolean showForecastLine;

    public AxisValue(float value) {
        super(value);
    }

    public AxisValue(float value, char[] label) {
        super(value, label);
    }

    @Override
    public AxisValue setLabel(char[] label) {
        super.setLabel(label);
        return this;
    }

    public boolean getShowForecastLine() {
        return showForecastLine;
    }

    public void setShowForecastLine(boolean showForecastLine) {
        this.showForecastLine = showForecastLine;
    }
}
