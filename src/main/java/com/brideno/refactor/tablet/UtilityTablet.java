package com.brideno.refactor.tablet;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Tablet checks and the number of grid columns, kept until the layout changes.
 */
public class UtilityTablet {
    private static int numberOfColumns = 0;

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // One column per 300dp of screen width, at least one.
    public static int calculateNumberOfColumns(Resources resources) {
        if (numberOfColumns == 0) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            numberOfColumns = Math.max(1, (int) (metrics.widthPixels / metrics.density / 300));
        }
        return numberOfColumns;
    }

    public static void resetNumberOfColumns() {
        numberOfColumns = 0;
    }
}
