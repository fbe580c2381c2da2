/*
 * Shared constants: Intent extra keys, fixed view ids, display-style names, video storage-state
 * codes, layout orientation codes and request codes. getMaxNumberOfTabIconsDisplaydAlongBottom
 * chooses the bottom tab-bar limit from a feature flag and a tablet check at each call. PACKAGE
 * and the two tab limits are mutable statics.
 */
package com.brideno.core;

import com.brideno.helper.ConditionUsingFeature;
import com.brideno.refactor.tablet.UtilityTablet;

public class LVAConstants {
    /**
     * Extra keys carry a package-style prefix so they stay distinct from other extras in the same
     * Intent. Senders and receivers must use the same constant.
     */
    public final static String EXTRA_RESOURCE_ID = "com.brideno.EXTRA_RESOURCE_ID";
    public final static String EXTRA_VIDEO_ID = "com.brideno.EXTRA_VIDEO_ID";
    public final static String EXTRA_VIDEO_THUMBNAIL = "com.brideno.EXTRA_VIDEO_THUMBNAIL";
    public final static String EXTRA_VIDEO_IN_TIME = "com.brideno.EXTRA_VIDEO_IN_TIME";
    public final static String EXTRA_PACKAGE = "com.brideno.EXTRA_PACKAGE";
    public final static String EXTRA_CALLING_CLASS = "com.brideno.EXTRA_CALLING_CLASS";
    public final static String EXTRA_TAB = "com.brideno.EXTRA_TAB";
    /**
     * The string value is spelled "SECONDAY", unlike the field name; anything matching the raw key
     * must use the value exactly as written.
     */
    public final static String EXTRA_TYPE_OF_SECONDARY_SCREEN = "com.brideno.EXTRA_TYPE_OF_SECONDAY_SCREEN";
    public static final String EXTRA_PRODUCT_ID = "com.brideno.EXTRA_PRODUCT_ID";
    public final static String EXTRA_VIDEO_TITLE = "com.brideno.EXTRA_VIDEO_TITLE";
    public final static String EXTRA_VIDEO_SUB_TITLE = "com.brideno.EXTRA_VIDEO_SUB_TITLE";
    public final static String EXTRA_VIDEO_TITLE_SD = "com.brideno.EXTRA_VIDEO_TITLE_SD";
    public final static String EXTRA_VIDEO_TITLE_LD = "com.brideno.EXTRA_VIDEO_TITLE_LD";
    public final static String EXTRA_VIDEO_TITLE_HD = "com.brideno.EXTRA_VIDEO_TITLE_HD";
    public final static String ACTION_DOWNLOAD = "action_download";
    public static final String DefaultButtonHEX = "#2B8CCC";
    /**
     * Fixed ids for views created in code. They must stay unique within a view hierarchy. Values
     * from View.generateViewId stay below 0x00FFFFFF, far under this range.
     */
    public static final int GRID_VIEW =999999986;
    public static final int LIST_VIEW = 999999987;
    public static final int MEDIA_CONTROLLER = 999999988;
    public static final int PREVIEW_IMAGE = 999999989;
    public static final int CANCEL_BUTTON = 999999990;
    public static final int DOWNLOADING_LABEL = 999999992;
    public static final int PROGRESS_BAR = 999999993;
    public static final int PROGRESS_VIEW = 999999994;
    public static final int PREVIEW_INDICATOR_VIEW = 999999995;
    public static final int PANE_ID = 999999996;
    public static final int BUTTON_GROUP_LINEAR_LAYOUT_ID = 999999997;
    public static final int BUTTON_GROUP_RELATIVE_LAYOUT_ID = 999999998;
    public static final int VIDEO_VIEW_BACKGROUND_ID = 999999999;
    public static final int BACKGROUND_IMAGE = 999999984;
    public static final int HIGHLIGHTED_EXTRA_ITEM = 999999985;
    public static final int FRAGMENT_CONTAINER = 999991000;
    public static final int BOTTOM_BUTTON = 999998885;
    /**
     * Orientation codes for button groups; they share values with VIDEO_EMBEDDED/VIDEO_DOWNLOADED
     * but belong to a separate set of codes.
     */
    public static final int HORIZONTAL_GROUP = 1;
    public static final int VERTICAL_GROUP = 2;
    /**
     * Display-style names are compared as whole strings, so case, spacing and punctuation must
     * match the configured value exactly.
     */
    public static final String VIDEO_TILE_VIEW = "Videos (Tile View)";
    public static final String VIDEOS_LARGE_THUMBNAILS_WITH_BUTTON = "Videos (Large Thumbnails With Button)";
    public static final String VIDEOS_LARGE_THUMBNAILS_NO_BUTTON = "Videos (Large Thumbnails No Button)";
    public static final String VIDEOS_BASIC_THUMBNAILS = "Videos (Basic Thumbnails)";
    public static final String VIDEOS_SMALL_THUMBNAILS = "Videos (Small Thumbnails)";
    public static final String VIDEOS_BASIC_THUMBNAILS_WITH_BUTTON = "Videos (Basic Thumbnails With Button)";
    public static final String VIDEOS_LARGE_THUMBNAILS = "Videos (Large Thumbnails)";
    public static final String VIDEOS_LARGE_THUMBNAILS_TRANSPARENT_LABEL = "Videos (Large Thumbnails Transparent Label)";
    /**
     * This value contains the literal text "&amp;", so the compared value must contain it too, not
     * a bare '&'.
     */
    public static final String VIDEOS_HORIZONTAL_VERTICAL = "Videos (Horizontal &amp; Vertical Scroll)";
    public static final String VIDEOS_HORIZONTAL_SCROLL = "Videos (Horizontal Scroll)";
    public static final String VIDEOS_LARGE_THUMBNAILS_TOP_TITLE = "Videos (Large Thumbnails Top Title)";
    public static final String VIDEO_COLLECTION_DETAILS_HORIZONTAL_SCROLL = "Videos (Collection Details Horizontal Scroll)";
    public static final String VIDEO_COLLECTION_DETAILS_LARGE_THUMBNAIL_NO_BUTTON = "Videos (Collection Details Large Thumbnail No Button)";
    public static final String VIDEO_COLLECTION_DETAILS_SMALL_THUMBNAIL = "Videos (Collection Details Small Thumbnail)";
    public static final String VIDEOS_COLLECTION_DETAILS_LARGE_THUMBNAIL_WITH_BUTTON = "Videos (Collection Details Large Thumbnail With Button)";
    public static final String CALENDAR_VIEW = "Calendar View";
    /**
     * Action string for unlocking videos; it is a separate namespace from the EXTRA_ keys.
     */
    public static final String ACTION_UNLOCK_VIDEO = "com.brideno.core.UNLOCKVIDEOS";

    /**
     * Storage-state codes 1 to 5. The chapters adapter treats only DOWNLOADING and DOWNLOADED
     * specially and handles every other code like a video that still needs downloading.
     */
    public static final int VIDEO_EMBEDDED = 1;
    public static final int VIDEO_DOWNLOADED = 2;
    public static final int VIDEO_NEVER_DOWNLOADED = 3;
    public static final int VIDEO_DOWNLOADING = 4;
    public static final int VIDEO_NOT_EMBEDDED = 5;
    /**
     * Starts empty and is not final, so it only holds a real package name if something assigns one
     * at runtime.
     */
    public static String PACKAGE = "";
    /**
     * Not final, so reassigning either limit changes what
     * getMaxNumberOfTabIconsDisplaydAlongBottom returns from then on.
     */
    public static int MAX_NUMBER_OF_TAB_ICONS_DISPLAYED_ALONG_BOTTOM_PHONE = 5;
    public static int MAX_NUMBER_OF_TAB_ICONS_DISPLAYED_ALONG_BOTTOM_TABLET = 8;

  public static int getMaxNumberOfTabIconsDisplaydAlongBottom() {

      // The tablet limit needs both the feature flag and a tablet check on mainActivity; if either
      // is false, the phone limit of 5 is used.
      if(ConditionUsingFeature.isCreaseNumberMainTabUp8WithTablet() && UtilityTablet.isTablet(LVATabUtilities.mainActivity)){
          return MAX_NUMBER_OF_TAB_ICONS_DISPLAYED_ALONG_BOTTOM_TABLET;
      }else{
          return  MAX_NUMBER_OF_TAB_ICONS_DISPLAYED_ALONG_BOTTOM_PHONE;
      }
    }

    /**
     * Request code 1 only needs to be distinct among the activity-result codes handled by the same
     * component.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1;

}
