/*
 * Long-press auto-repeat for the days stepper. Each run moves the value by 1 toward valueLimit and
 * writes it into the stepper item and the screen's peakOfBloomDays. It also updates the label and
 * posts a fresh copy after 50 ms while the matching flag is set. The increment flag is checked
 * first, so valueLimit must be the maximum when incrementing and the minimum when decrementing.
 */
package org.valtebex.saspro.view;

import android.widget.TextView;

import java.text.DecimalFormat;

import org.valtebex.saspro.R;
import org.valtebex.saspro.list_setup.ListItemStepper;

class RepeatUpdater implements Runnable {

    final QuestionnaireViewController q;
    Double value;
    Double valueLimit;
    TextView title;
    ListItemStepper item;
    DecimalFormat df;

    public RepeatUpdater(QuestionnaireViewController q, Double value, Double valueLimit, TextView title, ListItemStepper item) {
        this.q = q;
        this.value = value;
        this.valueLimit = valueLimit;
        this.title = title;
        this.item = item;

        df = new DecimalFormat(item.getDecimals());
    }

    @Override
    public void run() {
        if (q.mAutoIncrement) {
            // At the limit the value stops changing, but the chain keeps re-posting until the
            // touch listener clears the flag.
            if (value < valueLimit - 0.00) {
                value += 1.00;
                item.setValue(value);

                q.peakOfBloomDays = value;

                // Values above 1 take the plural string, so 1 reads "1 day" and 2 reads "2 days".
                if (q.peakOfBloomDays > 1) {
                    title.setText(df.format(value) + " " + q.mContext.getString(R.string.days));
                } else {
                    title.setText(df.format(value) + " " + q.mContext.getString(R.string.day));
                }
            }

            q.repeatUpdateHandler.postDelayed( new RepeatUpdater(q, value, valueLimit, title, item), 50);
        } else if (q.mAutoDecrement) {
            if (value > valueLimit + 0.00) {
                value -= 1.00;
                item.setValue(value);

                q.peakOfBloomDays = value;

                if (q.peakOfBloomDays > 1) {
                    title.setText(df.format(value) + " " + q.mContext.getString(R.string.days));
                } else {
                    title.setText(df.format(value) + " " + q.mContext.getString(R.string.day));
                }
            }
            q.repeatUpdateHandler.postDelayed(new RepeatUpdater(q, value, valueLimit, title, item), 50);
        }
    }
}
