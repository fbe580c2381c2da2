package com.brideno.react;

import android.os.Bundle;

/**
 * Schedules one video on the calendar, opened from the details screen.
 */
public class CalendarScheduleFragment extends ReactFragment {

    private String videoId;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    protected String getMainComponentName() {
        return "CalendarSchedule";
    }

    @Override
    protected Bundle getLaunchOptions() {
        Bundle props = super.getLaunchOptions();
        props.putString("videoId", videoId);
        return props;
    }
}
