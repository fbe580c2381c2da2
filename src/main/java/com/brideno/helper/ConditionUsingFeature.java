package com.brideno.helper;

import com.brideno.core.LVATabUtilities;

/**
 * Feature switches of the app, from its data source and its properties ("1" or "true" is on).
 */
public class ConditionUsingFeature {
    static boolean isOn(String key) {
        String value = LVATabUtilities.getAppProperty(key);
        return value != null && (value.equals("1") || value.equalsIgnoreCase("true"));
    }

    // MemberPress members sign in with their user name or their email.
    public static boolean allowInputUserNameOrEmailIntoEmailBoxForLogInScreen() {
        return LVATabUtilities.getDataSource().equals("MemberPress");
    }

    public static boolean isShowFavoriteIconInSideDetailVideoScreen() {
        return isOn("ShowFavouritesIcon");
    }

    public static boolean isShowWatchListIconInSideDetailVideoScreen() {
        return isOn("ShowWatchlistIcon");
    }

    public static boolean checkFavouritesIconIsHeart() {
        return isOn("FavouritesIconIsHeart");
    }

    public static boolean allowUseTermsScreen() {
        return isOn("UseTermsScreen");
    }

    public static boolean isUsingFontFromAPI() {
        return isOn("UseFontFromAPI");
    }

    public static boolean isTrackingProgressVideo() {
        return isOn("TrackVideoProgress");
    }

    public static boolean allowOnBoardScreen() {
        return isOn("Onboarding");
    }

    public static boolean isCreaseNumberMainTabUp8WithTablet() {
        return isOn("TabletEightTabs");
    }
}
