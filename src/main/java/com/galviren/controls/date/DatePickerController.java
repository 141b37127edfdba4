/*
 * Contract between calendar views and their controller: report choices, register change listeners,
 * and read selection, year bounds and week start.
 */
package com.galviren.controls.date;

interface DatePickerController {
    void onYearSelected(int year);
    void onDayOfMonthSelected(int year, int month, int day);
    void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);
    void tryVibrate();

    SimpleMonthAdapter.CalendarDay getSelectedDay();
    int getMinYear();
    int getMaxYear();
    int getFirstDayOfWeek();
}
