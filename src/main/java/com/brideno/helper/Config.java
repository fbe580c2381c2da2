/*
 * Builds media URLs and local storage paths from the app properties and the app's files directory,
 * and converts dates between strings and Date. Properties missing from LVATabUtilities fall back
 * to fixed defaults.
 */
package com.brideno.helper;

import com.brideno.core.LVATabUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File locations, resource URLs and date formats shared by the download and viewer screens.
 */
public class Config {
    public static final int fileDownloadRequestCode = 1001;

    public static String getUrlPDF(String fileOrUrl) {
        return getMediaUrl("files", fileOrUrl);
    }

    // A bare file name lives in a folder of the app's place on the media host (property MediaBaseURL).
    public static String getMediaUrl(String folder, String fileOrUrl) {
        // Null and absolute http or https values are returned unchanged; only bare names get the
        // base and folder.
        if (fileOrUrl == null || fileOrUrl.startsWith("http://") || fileOrUrl.startsWith("https://")) {
            return fileOrUrl;
        }
        String base = LVATabUtilities.getAppProperty("MediaBaseURL");
        // For example, getUrlPDF("a.pdf") gives base + appId + "/files/a.pdf"; no '/' is added
        // after the base, so the property must end with one.
        return (base == null ? "http://media-cdn.example/" : base) + LVATabUtilities.getAppId() + "/" + folder + "/" + fileOrUrl;
    }

    public static String getPathStorageDownloadedVideos(String id) {
        return LVATabUtilities.context.getFilesDir() + "/" + id;
    }

    public static String getPathStorageDownloadedPdf(String id) {
        return LVATabUtilities.context.getFilesDir() + "/pdf/" + id;
    }

    /**
     * The US locale makes month and day names in the pattern match English input whatever the
     * device language; input that does not fit throws ParseException.
     */
    public static Date parseToDate(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.US).parse(date);
    }

    public static String parseToString(Date date) {
        // Output uses the device locale, unlike parseToDate.
        return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(date);
    }

    public static String getShowTermsLink() {
        String url = LVATabUtilities.getAppProperty("TermsURL");
        return url == null ? "https://app-vendor.example/terms-and-conditions/" : url;
    }
}
