/*
 * Plain data holder for one selectable schedule day: a display name, a date string and an integer
 * state.
 */
package com.quatanor.mar10.Activities.ScheduleOrder;

public class Day {

    //Fields
    private String DayName;
    private String DayDate;
    /**
     * ScheduleOrder sets this to AVAIABLE (1) for every day it builds; the adapter never reads it.
     */
    private int State;

    //Methods
    public Day(String dayName, String dayDate, int state) {
        DayName = dayName;
        DayDate = dayDate;
        State = state;
    }

    public String getDayName() {
        return DayName;
    }

    public void setDayName(String dayName) {
        DayName = dayName;
    }

    public String getDayDate() {
        return DayDate;
    }

    public void setDayDate(String dayDate) {
        DayDate = dayDate;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    //Constants
    public static final int AVAIABLE = 1;
}
