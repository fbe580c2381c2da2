package com.brideno.react;

import android.os.Bundle;

/**
 * One day of the calendar, opened from NativeComponent.loadDayVC with the day and its events.
 */
public class DayFragment extends ReactFragment {

    private String date;
    private String events;

    public void setDate(String date) {
        this.date = date;
    }

    public void setEvents(String events) {
        this.events = events;
    }

    @Override
    protected String getMainComponentName() {
        return "Day";
    }

    @Override
    protected Bundle getLaunchOptions() {
        Bundle props = super.getLaunchOptions();
        props.putString("date", date);
        props.putString("events", events);
        return props;
    }
}
