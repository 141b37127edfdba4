package com.galviren.controls.date;

/**
 * Holds the day type the date picker reports through DatePickerController.
 */
class SimpleMonthAdapter {

    /**
     * A calendar day; month is zero-based, as in Calendar.
     */
    static class CalendarDay {
        int year;
        int month;
        int day;

        CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }
}
