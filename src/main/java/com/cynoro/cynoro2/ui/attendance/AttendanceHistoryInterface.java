/*
 * Callback that saves an edited day into its stored month.
 */
package com.cynoro.cynoro2.ui.attendance;

interface AttendanceHistoryInterface {
    void saveActionGetMonth(DayModel dayObj, int year, int month);

}
