/*
 * Each fragment here shows a date or time dialog and stores the picked value for one screen.
 * Picker seeds its calendar from the subclass's get() when the dialog is created, and the dialog
 * callback changes only the picked fields of that same calendar. The result goes to the subclass's
 * set(), which writes AppDelegate and refreshes the screen through its static getActivityInstance.
 * That refresh dereferences the instance, so a picker must only be shown while its screen is
 * registered, or set throws NullPointerException. afterPlanting is the one rule applied to values:
 * it clamps harvest dates against planting.
 */
package org.valtebex.saspro.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import org.valtebex.saspro.view.AddSeasonViewController;
import org.valtebex.saspro.view.EditSeasonViewController;
import org.valtebex.saspro.view.EditSprayViewController;
import org.valtebex.saspro.view.RegisterSprayViewController;
import org.valtebex.saspro.view.RowCoverViewController;

/**
 * Date and time dialogs of the season, spray and row cover screens. Each opens on the value its
 * screen shows (now when none is set), writes the picked value into the AppDelegate property that
 * screen reads and calls the screen's refresh method. A date pick keeps the time of day and a
 * time pick keeps the day. Spray start pickers pass 1001, which moves the end to start + 1 h.
 * Each time picker is its date sibling (same property and screen) marked to show the time dialog.
 */
public class PickerMethods {
    Context mContext;

    public PickerMethods(Context context) {
        mContext = context;
    }

    /** Marks the pickers that show the time dialog rather than the date dialog. */
    private interface TimeDialog {
    }

    /**
     * The calendar is created with the fragment and shared by onCreateDialog and both callbacks,
     * so whatever a callback leaves untouched comes from the value the dialog opened on.
     */
    private abstract static class Picker extends DialogFragment
            implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
        final AppDelegate appDelegate = AppDelegate.getInstance();
        /**
         * Starts at the creation time, which is what the dialog shows when get() returns null.
         */
        final Calendar calendar = Calendar.getInstance();

        abstract Date get();

        abstract void set(Date date);

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (get() != null) {
                calendar.setTime(get());
            }
            // Time subclasses inherit get and set from their date sibling, so this marker check is
            // the only thing that differs between them.
            if (this instanceof TimeDialog) {
                return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
            }
            return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Month is 0-based, as both Calendar and DatePickerDialog use it. Hour, minute, second
            // and millisecond stay as seeded: opened on 3 May 14:30, picking 10 June gives 10 June
            // 14:30.
            calendar.set(year, month, day);
            set(calendar.getTime());
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // Only a time pick clears seconds and milliseconds; a date pick on a calendar seeded
            // from now keeps them.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            set(calendar.getTime());
        }
    }

    /**
     * A harvest date must fall strictly after planting, as EditSeasonViewController's list
     * requires: one on or before the planting date becomes planting plus one day.
     */
    static Date afterPlanting(Date harvest, Date planting) {
        // With no planting date any harvest passes. The comparison includes time of day, so
        // planting 5 May 08:00 with harvest 5 May 18:00 passes unchanged.
        if (planting == null || harvest.after(planting)) {
            return harvest;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(planting);
        // The result takes planting's time of day, not the picked one: planting 31 May 08:00 with
        // harvest 30 May 12:00 gives 1 June 08:00, since add rolls into the next month.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /* Add season: the new season's dates */

    public static class DatePickerPlantingDateFragment extends Picker {
        Date get() { return appDelegate.getPlantingDateSelected(); }

        void set(Date date) {
            appDelegate.setPlantingDateSelected(date);
            // Also written into the new season, which is where the harvest picker reads planting
            // for its clamp.
            appDelegate.getNewFieldSeason().setPlantingDate(date);
            AddSeasonViewController.getActivityInstance().setPlantingNewTime();
        }
    }

    public static class DatePickerHarvestDateFragment extends Picker {
        Date get() { return appDelegate.getHarvestDateSelected(); }

        void set(Date date) {
            // Clamped before storing, so the selected value, the season and the screen all get the
            // same date.
            date = afterPlanting(date, appDelegate.getNewFieldSeason().getPlantingDate());
            appDelegate.setHarvestDateSelected(date);
            appDelegate.getNewFieldSeason().setHarvestDate(date);
            AddSeasonViewController.getActivityInstance().setHarvestNewTime();
        }
    }

    /* Edit season: the season being edited */

    public static class DatePickerEditPlantingDateFragment extends Picker {
        /**
         * Falls back to the season's stored planting date until one is picked; the harvest getter
         * below has no such fallback and opens on now when nothing is selected.
         */
        Date get() { return appDelegate.getEditPlantingDateSelected() != null ? appDelegate.getEditPlantingDateSelected() : appDelegate.getFieldSeasonToEdit().getPlantingDate(); }

        void set(Date date) {
            appDelegate.setEditPlantingDateSelected(date);
            appDelegate.getFieldSeasonToEdit().setPlantingDate(date);
            EditSeasonViewController.getActivityInstance().setNewTime();
        }
    }

    public static class DatePickerEditHarvestDateFragment extends Picker {
        Date get() { return appDelegate.getEditHarvestDateSelected(); }

        void set(Date date) {
            // Planting comes from the season being edited, which the planting picker updates
            // directly.
            date = afterPlanting(date, appDelegate.getFieldSeasonToEdit().getPlantingDate());
            appDelegate.setEditHarvestDateSelected(date);
            appDelegate.getFieldSeasonToEdit().setHarvestDate(date);
            EditSeasonViewController.getActivityInstance().setNewTime();
        }
    }

    /* Register spray */

    public static class DatePickerRegisterSprayStartDateFragment extends Picker {
        Date get() { return appDelegate.getRegisterSprayStartDateTimeSelected(); }

        void set(Date date) {
            appDelegate.setRegisterSprayStartDateTimeSelected(date);
            // This setter writes only the selected value; unlike the season pickers, it touches
            // nothing else in AppDelegate.
            RegisterSprayViewController.getActivityInstance().setNewTime(1001);
        }
    }

    /**
     * Reuses the start get and set, so a picked time also refreshes with 1001.
     */
    public static class TimePickerRegisterSprayStartTimeFragment extends DatePickerRegisterSprayStartDateFragment implements TimeDialog {
    }

    public static class DatePickerRegisterSprayEndDateFragment extends Picker {
        Date get() { return appDelegate.getRegisterSprayEndDateTimeSelected(); }

        void set(Date date) {
            appDelegate.setRegisterSprayEndDateTimeSelected(date);
            RegisterSprayViewController.getActivityInstance().setNewTime(1002);
        }
    }

    public static class TimePickerRegisterSprayEndTimeFragment extends DatePickerRegisterSprayEndDateFragment implements TimeDialog {
    }

    /* Edit spray */

    public static class DatePickerEditRegisterSprayStartDateFragment extends Picker {
        Date get() { return appDelegate.getRegisterEditSprayStartDateTimeSelected(); }

        void set(Date date) {
            appDelegate.setRegisterEditSprayStartDateTimeSelected(date);
            EditSprayViewController.getActivityInstance().setNewTime(1001);
        }
    }

    public static class TimePickerEditRegisterSprayStartTimeFragment extends DatePickerEditRegisterSprayStartDateFragment implements TimeDialog {
    }

    public static class DatePickerEditRegisterSprayEndDateFragment extends Picker {
        Date get() { return appDelegate.getRegisterEditSprayEndDateTimeSelected(); }

        void set(Date date) {
            appDelegate.setRegisterEditSprayEndDateTimeSelected(date);
            EditSprayViewController.getActivityInstance().setNewTime(1002);
        }
    }

    public static class TimePickerEditRegisterSprayEndTimeFragment extends DatePickerEditRegisterSprayEndDateFragment implements TimeDialog {
    }

    /* Row cover */

    public static class DatePickerRowCoverStartDate extends Picker {
        Date get() { return appDelegate.getRowCoverStartDateTimeSelected(); }

        void set(Date date) {
            appDelegate.setRowCoverStartDateTimeSelected(date);
            // Start and end both call the same refresh with no argument.
            RowCoverViewController.getActivityInstance().setNewTime();
        }
    }

    public static class TimePickerRowCoverStartTimeFragment extends DatePickerRowCoverStartDate implements TimeDialog {
    }

    public static class DatePickerRowCoverEndDate extends Picker {
        Date get() { return appDelegate.getRowCoverEndDateTimeSelected(); }

        void set(Date date) {
            appDelegate.setRowCoverEndDateTimeSelected(date);
            RowCoverViewController.getActivityInstance().setNewTime();
        }
    }

    public static class TimePickerRowCoverEndTimeFragment extends DatePickerRowCoverEndDate implements TimeDialog {
    }
}
