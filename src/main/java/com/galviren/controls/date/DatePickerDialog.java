/*
 * A DialogFragment that wraps a platform DatePicker in an AlertDialog and also serves as
 * DatePickerController. The date lives in year/month/day and follows the picker through
 * onDateChanged, which sorts each change into a year choice or a day choice. Registered
 * OnDateChangedListeners hear of every change, and callBack hears the final date on OK or on a
 * single-tap close. onSaveInstanceState packs the date and settings into one int array, which
 * onCreateDialog unpacks before building the picker.
 */
package com.galviren.controls.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date picker dialog over the platform DatePicker. Months are zero-based, as in Calendar. OK (or,
 * with setCloseOnSingleTapDay(true), a tap on a day) reports the date to the OnDateSetListener.
 * The date and the settings survive recreation; the host sets the listener again
 * (setOnDateSetListener) on the instance the FragmentManager restores.
 */
public class DatePickerDialog extends DialogFragment implements DatePickerController, DatePicker.OnDateChangedListener {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int month, int day);
    }

    public interface OnDateChangedListener {
        void onDateChanged();
    }

    private static final String KEY_STATE = "date_picker_state";

    /**
     * Not saved with the state, so listeners registered before recreation are gone afterwards.
     */
    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    /**
     * Not saved either. While it is null, OK just closes without reporting.
     */
    private OnDateSetListener callBack;
    private DatePicker picker;
    private int year, month, day;
    /**
     * The default range applies unless setYearRange is called before the dialog is created. It is
     * read only when building the picker.
     */
    private int minYear = 1900, maxYear = 2100;
    private boolean vibrate = true, closeOnSingleTapDay;

    /**
     * The month is zero-based; for March, pass 2.
     */
    public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int year, int month, int day, boolean vibrate) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callBack = onDateSetListener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        dialog.vibrate = vibrate;
        return dialog;
    }

    public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
        callBack = onDateSetListener;
    }

    public void setYearRange(int minYear, int maxYear) {
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay) {
        this.closeOnSingleTapDay = closeOnSingleTapDay;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores in the order onSaveInstanceState writes: the date, the min and max year, then
        // the two flags stored as 1 or 0.
        if (savedInstanceState != null && savedInstanceState.getIntArray(KEY_STATE) != null) {
            int[] state = savedInstanceState.getIntArray(KEY_STATE);
            year = state[0]; month = state[1]; day = state[2]; minYear = state[3]; maxYear = state[4];
            vibrate = state[5] == 1;
            closeOnSingleTapDay = state[6] == 1;
        }
        picker = new DatePicker(getActivity());
        Calendar limit = Calendar.getInstance();
        // The allowed range runs from 1 January of minYear at 00:00:00 to 31 December of maxYear
        // at 23:59:59, in the default time zone.
        limit.set(getMinYear(), Calendar.JANUARY, 1, 0, 0, 0);
        picker.setMinDate(limit.getTimeInMillis());
        limit.set(getMaxYear(), Calendar.DECEMBER, 31, 23, 59, 59);
        picker.setMaxDate(limit.getTimeInMillis());
        picker.setFirstDayOfWeek(getFirstDayOfWeek());
        // init registers this dialog as the picker's change listener.
        picker.init(year, month, day, this);
        // The picker keeps the date inside the year range; take the date it shows.
        year = picker.getYear(); month = picker.getMonth(); day = picker.getDayOfMonth();
        // Cancel has no listener, so dismissing the dialog reports nothing to callBack.
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDone();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Seven ints. Their order must stay in step with the unpacking in onCreateDialog.
        outState.putIntArray(KEY_STATE, new int[] {year, month, day, minYear, maxYear, vibrate ? 1 : 0, closeOnSingleTapDay ? 1 : 0});
    }

    /**
     * The picker's change: a new year alone is a year choice, anything else a day choice.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        // A change counts as a year choice only when the year differs and month and day equal the
        // stored ones. Any change of month or day is a day choice, even if the year changed too.
        if (year != this.year && month == this.month && day == this.day) {
            onYearSelected(year);
        } else {
            onDayOfMonthSelected(year, month, day);
        }
    }

    @Override
    public void onYearSelected(int year) {
        tryVibrate();
        this.year = year;
        notifyDateChanged();
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        tryVibrate();
        this.year = year;
        this.month = month;
        this.day = day;
        notifyDateChanged();
        // With single-tap close, any day choice reports the date and dismisses at once. A
        // year-only change never closes the dialog.
        if (closeOnSingleTapDay) {
            onDone();
            // onDone runs first, so callBack receives the date before the dialog goes away.
            dismiss();
        }
    }

    @Override
    public void registerOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void tryVibrate() {
        // No haptic feedback fires before the picker exists, or when the dialog was created with
        // vibrate false.
        if (vibrate && picker != null) {
            picker.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    @Override
    public SimpleMonthAdapter.CalendarDay getSelectedDay() {
        return new SimpleMonthAdapter.CalendarDay(year, month, day);
    }

    @Override
    public int getMinYear() {
        return minYear;
    }

    @Override
    public int getMaxYear() {
        return maxYear;
    }

    @Override
    public int getFirstDayOfWeek() {
        // Follows the default locale's first day of the week; it is not saved with the state.
        return Calendar.getInstance().getFirstDayOfWeek();
    }

    private void notifyDateChanged() {
        for (OnDateChangedListener listener : listeners) {
            listener.onDateChanged();
        }
    }

    private void onDone() {
        // Reports the stored fields, which onDateChanged keeps in step with the picker.
        SimpleMonthAdapter.CalendarDay selected = getSelectedDay();
        if (callBack != null) {
            callBack.onDateSet(this, selected.year, selected.month, selected.day);
        }
    }
}
