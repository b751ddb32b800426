/*
 * Kinds of non-work day, each with a Hebrew label from toString and a status code from 1 to 4;
 * stored days use status 0 for a regular work day.
 */
package com.cynoro.cynoro2.ui.attendance;

enum SpecialDay {

    DayOff("חופש",1),
    SickDay("מחלה",2),
    ChildSickDay("מחלת ילד",3),
    Other("אחר",4);


    private String stringValue;
    private int intValue;


   private SpecialDay(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    public int getIntValue() {
        return intValue;
    }

    @Override
    public String toString() {
        return stringValue;
    }



}
