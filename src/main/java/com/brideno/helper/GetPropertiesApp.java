/*
 * Turns app properties from LVATabUtilities into theme colours, links and display labels, with
 * built-in defaults when a property is missing or empty. Colours from properties go through
 * color(), which accepts HEX with or without '#', while the fixed greys depend only on the isDark
 * flag. Labels go through label(), which falls back to a string resource.
 */
package com.brideno.helper;

import android.graphics.Color;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

/**
 * Theme colours, links and labels of the app from its properties; HEX values are kept without '#'.
 */
public class GetPropertiesApp {
    // ColorScheme "Dark"; set with the properties in LVATabUtilities.setAppProperties.
    public static boolean isDark = false;

    private static int color(String key, int defaultColor) {
        String hex = LVATabUtilities.getAppProperty(key);
        try {
            // A '#' is prefixed only when missing, so "1A2B3C" and "#1A2B3C" both parse; a value
            // Color.parseColor rejects gives defaultColor instead of throwing.
            return hex == null || hex.isEmpty() ? defaultColor : Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    private static String label(String key, int defaultText) {
        String text = LVATabUtilities.getAppProperty(key);
        if (text == null || text.isEmpty()) {
            // The fallback is the resource text passed through LVATabUtilities.getLocalizedString.
            text = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(defaultText));
        }
        return text;
    }

    public static int getHighlightHEX() {
        return color("HighlightHEX", Color.parseColor("#1E88E5"));
    }

    public static int getColorText() {
        return isDark ? Color.WHITE : Color.BLACK;
    }

    public static int getColorScheme() {
        return isDark ? Color.parseColor("#141414") : Color.WHITE;
    }

    public static int getLindSeparate() {
        return isDark ? Color.parseColor("#2A2A2A") : Color.parseColor("#E0E0E0");
    }

    public static int getTextNormal() {
        return isDark ? Color.parseColor("#B3B3B3") : Color.parseColor("#757575");
    }

    public static int getBackgroundNavBar() {
        return color("NavBarBackgroundHEX", Color.WHITE);
    }

    public static int getNavBarHighlight() {
        // Without NavBarColourHEX the nav bar highlight follows HighlightHEX, and without that,
        // its built-in default.
        return color("NavBarColourHEX", getHighlightHEX());
    }

    public static int getBackGroundColorItemCollection() {
        return isDark ? Color.parseColor("#1F1F1F") : Color.parseColor("#F2F2F2");
    }

    public static boolean isColorDark(int color) {
        // Weighted RGB average scaled to 0..1: pure red (255, 0, 0) gives 0.299 and counts as
        // dark, white gives 1.0 and counts as light.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    public static String getVersionApp() {
        try {
            return LVATabUtilities.context.getPackageManager().getPackageInfo(LVATabUtilities.context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // A failed package lookup gives null rather than an exception.
            return null;
        }
    }

    public static boolean supportsSchedulingAndTracking() {
        // Uses the same "1" or "true" rule as the other feature switches in ConditionUsingFeature.
        return ConditionUsingFeature.isOn("SchedulingAndTracking");
    }

    public static String getUrlSupport() {
        // Null when the property is not set; no default is supplied here, unlike TermsURL in
        // Config.
        return LVATabUtilities.getAppProperty("SupportURL");
    }

    public static String getUrlFags() {
        return LVATabUtilities.getAppProperty("FAQURL");
    }

    public static String getWatchlistLabel() {
        return label("CustomWatchlistLabel", R.string.watchlist);
    }

    public static String getFavoritesLabel() {
        return label("CustomFavouritesLabel", R.string.favourites);
    }

    public static String getDownloadsLabel() {
        return label("CustomDownloadsLabel", R.string.downloads);
    }

    public static String getProfileLabel() {
        return label("CustomProfileLabel", R.string.profile);
    }

    public static String getFAQLabel() {
        return label("CustomFAQLabel", R.string.faq);
    }

    public static String getSupportLabel() {
        return label("CustomSupportLabel", R.string.support);
    }
}
