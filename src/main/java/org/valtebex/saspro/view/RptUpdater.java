/*
 * Repeats a stepper change every 50 ms while a button is held. On the peak-of-bloom screen it
 * moves the value one step toward valueLimit, writes it into the ListItemStepper, into the
 * controller's peakOfBloomDays and into the row title, then posts a fresh copy of itself. When it
 * has no controller, it follows EditSprayViewController's flags and the increment and decrement
 * hooks instead.
 */
package org.valtebex.saspro.view;

import android.widget.TextView;

import java.text.DecimalFormat;

import org.valtebex.saspro.R;
import org.valtebex.saspro.list_setup.ListItemStepper;

class RptUpdater implements Runnable {
    Double value;
    /**
     * valueLimit is the stepper's minimum or maximum, depending on which button was held.
     */
    Double valueLimit;
    TextView title;
    ListItemStepper item;
    DecimalFormat df;
    final PeakOfBloomViewController controller;
    public RptUpdater(PeakOfBloomViewController c, Double value,Double valueLimit,TextView title,ListItemStepper item) {
        controller = c;
        this.value = value;
        this.valueLimit  = valueLimit;
        this.title = title;
        this.item = item;
        df = new DecimalFormat(item.getDecimals());

    }
    /**
     * Form used by EditSprayViewController: the subclass gives the steps in increment() and
     * decrement(), and that screen's flags pick which one repeats every 50 ms.
     */
    public RptUpdater() {
        controller = null;
    }
    public void increment() {
    }
    public void decrement() {
    }
    public void run() {
        // Without a controller the same instance reposts itself while either flag is set, and
        // returns without posting once both are clear.
        if( controller == null ){
            EditSprayViewController edit = EditSprayViewController.getActivityInstance();
            if( edit.mAutoIncrement ){
                increment();
            } else if( edit.mAutoDecrement ){
                decrement();
            } else {
                return;
            }
            edit.repeatUpdateHandler.postDelayed(this, 50);
            return;
        }
        // At the limit the value stays put, but posting goes on until the flag is cleared. For
        // example, with a value of 9 and a limit of 10, the first run gives 10 and later runs keep
        // 10.
        if( controller.mAutoIncrement ){

            if(value < valueLimit - 0.0)
            {
                value = value + 1.0;
                item.setValue(value);
                controller.peakOfBloomDays = value;

                // Singular at 1 or below, unlike the adapter's cutoff below 2.
                if(controller.peakOfBloomDays>1)
                {
                    title.setText( df.format(value) + " " + controller.mContext.getString(R.string.days));
                }
                else{
                    title.setText( df.format(value) + " " + controller.mContext.getString(R.string.day));
                }
            }
            // Each new copy carries the current value forward as its starting value.
            controller.repeatUpdateHandler.postDelayed( new RptUpdater(controller,
                            value,
                            valueLimit,
                            title,
                            item),
                    50 );
        } else if( controller.mAutoDecrement ){

            if(value > valueLimit + 0.0)
            {
                value = value - 1.0;
                item.setValue(value);
                controller.peakOfBloomDays = value;
                if(controller.peakOfBloomDays>1)
                {
                    title.setText( df.format(value) + " " + controller.mContext.getString(R.string.days));
                }
                else{
                    title.setText( df.format(value) + " " + controller.mContext.getString(R.string.day));
                }
            }
            controller.repeatUpdateHandler.postDelayed( new RptUpdater(controller,
                            value,
                            valueLimit,
                            title,
                            item),
                    50 );
        }
    }
}
