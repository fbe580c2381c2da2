/*
 * Stores app flags and strings in Android SharedPreferences under a file named after the package.
 * It holds whether custom terms were accepted, whether the onboarding screen was shown, and a
 * stored video id. Writes use apply. Every write is dropped and every read returns a default when
 * the activity or context is not yet set: false, "" or -1. A key never stored reads as false, ""
 * or 0.
 */
package com.brideno.helper;

import android.content.Context;

import com.brideno.core.LVATabUtilities;

public class SharedPreferences {

  public static boolean isCustomTermsAccepted(){
    return getBoolean(CUSTOM_TEARMS_ACCEPTED());
  }

  public static void setCustomTermAccepted(boolean code){
    storeBoolean(CUSTOM_TEARMS_ACCEPTED(),code);
  }


  /**
   * Keys come from methods; stored values depend on these strings, so renaming one loses what was
   * saved under the old key.
   */
  private static String CUSTOM_TEARMS_ACCEPTED(){
    return "custom_terms_accepted";
  }

  private static String SHOW_ONBOARDSCREEN_FIRST_TIME(){
    return "show_onboardscreen_first_time";
  }


  public static void setShowedOnBoardScreenFirstTime(boolean code){
    storeBoolean(SHOW_ONBOARDSCREEN_FIRST_TIME(),code);
  }

  public static boolean isShowedOnBoardScreenFirstTime(){

    return getBoolean(SHOW_ONBOARDSCREEN_FIRST_TIME());
  }

  /**
   * Does nothing before mainActivity is set. apply writes to disk in the background, but later
   * reads see the new value at once.
   */
  private static void storeBoolean(String key, boolean value) {
    if (LVATabUtilities.mainActivity == null) return;
    LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit()
            .putBoolean(key, value)
            .apply();
  }

  /**
   * Returns false both for a missing activity and for a key never stored, so callers cannot tell
   * the two apart.
   */
  private static boolean getBoolean(String key) {
    if (LVATabUtilities.mainActivity == null) return false;
    return LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE)
            .getBoolean(key, false);
  }

  public static void storeString(String key, String value) {
    if (LVATabUtilities.mainActivity == null) return;
    LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit()
            .putString(key, value)
            .apply();
  }

  /**
   * Uses context rather than mainActivity. Both name the file by package name, so it reads the
   * same file that storeString writes.
   */
  public static String getString(String key) {
    if (LVATabUtilities.context == null) return "";
    return LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE)
            .getString(key, "");
  }

  private static void storeInt(String key, int value) {
    if (LVATabUtilities.mainActivity == null) return;
    LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit()
            .putInt(key, value)
            .apply();
  }

  /**
   * Returns -1 without an activity and 0 for a key never stored.
   */
  private static int getInt(String key) {
    if (LVATabUtilities.mainActivity == null) return -1;
    return LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE)
            .getInt(key, 0);
  }

  private static final String ID_VIDEO_KEY = "id_video_key";

  /**
   * Passing null makes putString remove the key, so getIdVideo then returns "".
   */
  public static void storeIdVideo(final String idVideo) {
    storeString(ID_VIDEO_KEY, idVideo);
  }

  public static String getIdVideo() {
    return getString(ID_VIDEO_KEY);
  }
}
