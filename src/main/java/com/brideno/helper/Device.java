/*
 * Reads the display width and height in pixels from the given context's resource display metrics.
 */
package com.brideno.helper;

import android.content.Context;

/**
 * Display size of the device in pixels.
 */
public class Device {
    public static int getWidthDevice(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightDevice(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
