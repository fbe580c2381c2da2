package com.brideno.react;

/**
 * The calendar tab (template 17): the scheduled and watched videos by date.
 */
public class CalendarFragment extends ReactFragment {

    @Override
    protected String getMainComponentName() {
        return "Calendar";
    }
}
