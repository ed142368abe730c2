/*
 * Holds one time slot for scheduling an order: its time text, a state string and an AM or PM
 * marker, set once and then only read.
 */
package com.quatanor.mar10.Activities.ScheduleOrder;

public class Time {

    //Fields
    private String Time;
    private String State;
    private String AMorPM;

    //Methods
    public Time(String time, String state, String aMorPM) {
        Time = time;
        State = state;
        AMorPM = aMorPM;
    }

    public String getTime() {
        return Time;
    }

    public String getState() {
        return State;
    }

    public String getAMorPM() {
        return AMorPM;
    }
}
