/*
 * Supplies label and heading text for collection counts and the two custom purchase screens. Each
 * method reads a custom string from the app properties and falls back to a built-in localized
 * string when that value is empty. The purchase-screen methods choose the property key from two
 * flags, whether the app offers buy-to-own and whether it offers subscriptions, giving
 * SubscriptionAndBuyToOwn, BuyToOwnOnly or SubscriptionOnly keys. When neither flag is set, no
 * property is read and the default is returned. Custom values are also passed through
 * getLocalizedString, except in getLabelCollectionVideos and getLabelBrowseButton.
 */
package com.brideno.helper;

import android.text.TextUtils;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;

import static com.brideno.core.LVATabUtilities.appProperties;
import static com.brideno.core.LVATabUtilities.getLocalizedString;
import static com.brideno.core.LVATabUtilities.mainActivity;

public class TextResourceProvider {
    /**
     * The result starts with a space so it can follow a count directly. For a custom label, the
     * singular form drops the last character. For example, "Lessons" gives " Lessons" for the
     * plural and " Lesson" for the singular, and a one-character label gives just " ". An empty
     * label never reaches substring, because it takes the default branch.
     */
    public static String getLabelCollectionVideos(boolean isPlural){
        String customCollectionVideosLabel = LVATabUtilities.getAppProperty("CustomCollectionVideosLabel");
        if(TextUtils.isEmpty(customCollectionVideosLabel)){
            return isPlural ? " " + getLocalizedString(mainActivity.getString(R.string.videos)): " " + getLocalizedString(mainActivity.getString(R.string.video));
        } else {
            return isPlural ? " " + customCollectionVideosLabel:
                    " " + customCollectionVideosLabel.substring(0, customCollectionVideosLabel.length() - 1) ;
        }
    }


    /**
     * A custom browse-button text is returned unchanged, without localization.
     */
    public static String getLabelBrowseButton(){
        String customPurchaseScreenBrowseButtonText = LVATabUtilities.getAppProperty("CustomPurchaseScreen_BrowseButtonText");
        if(TextUtils.isEmpty(customPurchaseScreenBrowseButtonText)){
            return getLocalizedString(mainActivity.getString(R.string.browse));
        } else {
            return customPurchaseScreenBrowseButtonText;
        }
    }

    //custom purchase screen 1
    public static String getTitleCustomPurchaseScreen1(){
        //both buy to own and subscription available
        if(Utilities.appOffersBuyToOwnPurchases()){
            // With both purchase types offered, the SubscriptionAndBuyToOwn key is read. An empty
            // value falls back to the "start watching with" string, a space, and the localized
            // AndroidTitle property.
            if( Utilities.appOffersSubscriptionPurchases()){
                String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionAndBuyToOwn_Text1");
                if(TextUtils.isEmpty(text))
                    return getLocalizedString(mainActivity.getString(R.string.start_watching_with)) + " " + getLocalizedString(appProperties.get("AndroidTitle"));
                else
                    return getLocalizedString(text);
            }
            else{//just buy to own
                // The same default title is used for buy-to-own only; only the property key
                // differs.
                String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen1_BuyToOwnOnly_Text1");
                if(TextUtils.isEmpty(text))
                    return getLocalizedString(mainActivity.getString(R.string.start_watching_with)) + " " + getLocalizedString(appProperties.get("AndroidTitle"));
                else
                    return getLocalizedString(text);
            }
        }
        else{
            //just Subscribe
            if(Utilities.appOffersSubscriptionPurchases()){
                String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionOnly_Text1");

                if(TextUtils.isEmpty(text))
                    return getLocalizedString(mainActivity.getString(R.string.start_watching_with)) + " " + getLocalizedString(appProperties.get("AndroidTitle"));
                else
                    return getLocalizedString(text);
            }
            else{ //none
                // With neither purchase type offered, no custom key is consulted.
                return getLocalizedString(mainActivity.getString(R.string.start_watching_with)) + " " + getLocalizedString(appProperties.get("AndroidTitle"));
            }
        }
    }

    /**
     * The default descriptions depend on the mode: free-trial text when both types are offered,
     * and view-the-purchase text for buy-to-own only. For subscription only or none, the default
     * is chosen by isHaveFreeProduct.
     */
    public static String getDescriptionCustomPurchaseScreen1(){
        //both buy to own and subscription available
        if(Utilities.appOffersBuyToOwnPurchases()){
            if( Utilities.appOffersSubscriptionPurchases()){
                String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionAndBuyToOwn_Text2");
                if(TextUtils.isEmpty(text))
                    return getLocalizedString(mainActivity.getString(R.string.almost_there_start_free_trial));
                else
                    return getLocalizedString(text);
            }
            else{//just buy to own
                String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen1_BuyToOwnOnly_Text2");
                if(TextUtils.isEmpty(text))
                    return getLocalizedString(mainActivity.getString(R.string.almost_there_view_the_purchase));
                else
                    return getLocalizedString(text);
            }
        }
        else{
            //just Subscribe
            if(Utilities.appOffersSubscriptionPurchases()){
                String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionOnly_Text2");

                // When a free product exists, the free-trial wording is used; otherwise the
                // sign-up wording is used.
                if(TextUtils.isEmpty(text))
                    return Utilities.isHaveFreeProduct() ? getLocalizedString(mainActivity.getString(R.string.browse_and_explore_free_trial)) :
                            getLocalizedString(mainActivity.getString(R.string.browse_and_explore_sign_up));
                else
                    return getLocalizedString(text);
            }
            else{ //none
                // The no-purchase case uses the same isHaveFreeProduct choice as subscription
                // only, but skips the custom property.
                return Utilities.isHaveFreeProduct() ? getLocalizedString(mainActivity.getString(R.string.browse_and_explore_free_trial)) :
                        getLocalizedString(mainActivity.getString(R.string.browse_and_explore_sign_up));
            }
        }
    }

    public static String getLabelBuyToOwnButton(){
        // Returns an empty string, not a default label, when buy-to-own is not offered. The
        // subscription flag only chooses which key to read, and both branches fall back to the
        // same buy_to_own string.
        if(!Utilities.appOffersBuyToOwnPurchases()) return "";
        if( Utilities.appOffersSubscriptionPurchases()){
            String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionAndBuyToOwn_BuyToOwnButtonText");
            if(TextUtils.isEmpty(text))
                return getLocalizedString(mainActivity.getString(R.string.buy_to_own));
            else
                return getLocalizedString(text);
        }
        else{
            String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen1_BuyToOwnOnly_BuyToOwnButtonText");
            if(TextUtils.isEmpty(text))
                return getLocalizedString(mainActivity.getString(R.string.buy_to_own));
            else
                return getLocalizedString(text);
        }
    }

    public static String getLabelSubscriptionButton(){
        // Mirrors getLabelBuyToOwnButton: returns "" without subscriptions, and the buy-to-own
        // flag only picks the key. The default is always start_free_trial.
        if(!Utilities.appOffersSubscriptionPurchases()) return "";
        if(Utilities.appOffersBuyToOwnPurchases()){
            String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionAndBuyToOwn_SubscribeButtonText");
            if(TextUtils.isEmpty(text))
                return getLocalizedString(mainActivity.getString(R.string.start_free_trial));
            else
                return getLocalizedString(text);
        }
        else{
            String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionOnly_SubscribeButtonText");
            if(TextUtils.isEmpty(text))
                return getLocalizedString(mainActivity.getString(R.string.start_free_trial));
            else
                return getLocalizedString(text);
        }
    }

    /**
     * Every branch defaults to the login string; the two flags only decide which custom key is
     * consulted, and none is read when neither type is offered.
     */
    public static String getLabelLoginButton(){
        //both buy to own and subscription available
        if(Utilities.appOffersBuyToOwnPurchases()){
            if( Utilities.appOffersSubscriptionPurchases()){
                String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionAndBuyToOwn_LoginButtonText");
                if(TextUtils.isEmpty(text))
                    return getLocalizedString(mainActivity.getString(R.string.login));
                else
                    return getLocalizedString(text);
            }
            else{//just buy to own
                String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen1_BuyToOwnOnly_LoginButtonText");
                if(TextUtils.isEmpty(text))
                    return getLocalizedString(mainActivity.getString(R.string.login));
                else
                    return getLocalizedString(LVATabUtilities.getAppProperty("CustomPurchaseScreen1_BuyToOwnOnly_LoginButtonText"));
            }
        }
        else{
            //just Subscribe
            if(Utilities.appOffersSubscriptionPurchases()){
                String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionOnly_LoginButtonText");
                if(TextUtils.isEmpty(text))
                    return getLocalizedString(mainActivity.getString(R.string.login));
                else
                    return getLocalizedString(LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionOnly_LoginButtonText"));
            }
            else{ //none
                return getLocalizedString(mainActivity.getString(R.string.login));
            }
        }
    }

    //custom purchase screen 2
    public static String getTitleCustomPurchaseScreen2(){
        //both buy to own and subscription available
        if(Utilities.appOffersBuyToOwnPurchases()){
            // Screen 2 titles follow the same key pattern as screen 1, but the default is the
            // "sign up to" string, a space, and the localized AndroidTitle.
            if( Utilities.appOffersSubscriptionPurchases()){
                String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen2_SubscriptionAndBuyToOwn_Text1");
                if(TextUtils.isEmpty(text))
                    return getLocalizedString(mainActivity.getString(R.string.sign_up_to)) + " " + getLocalizedString(appProperties.get("AndroidTitle"));
                else
                    return getLocalizedString(text);
            }
            else{//just buy to own
                String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen2_BuyToOwnOnly_Text1");
                if(TextUtils.isEmpty(text))
                    return getLocalizedString(mainActivity.getString(R.string.sign_up_to)) + " " + getLocalizedString(appProperties.get("AndroidTitle"));
                else
                    return getLocalizedString(text);
            }
        }
        else{
            //just Subscribe
            if(Utilities.appOffersSubscriptionPurchases()){
                String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen2_SubscriptionOnly_Text1");

                if(TextUtils.isEmpty(text))
                    return getLocalizedString(mainActivity.getString(R.string.sign_up_to)) + " " + getLocalizedString(appProperties.get("AndroidTitle"));
                else
                    return getLocalizedString(text);
            }
            else{ //none
                return getLocalizedString(mainActivity.getString(R.string.sign_up_to)) + " " + getLocalizedString(appProperties.get("AndroidTitle"));
            }
        }
    }

    /**
     * The screen 2 description defaults to select_the_buy_to_own in all four cases, including
     * subscription only and none.
     */
    public static String getDescriptionCustomPurchaseScreen2(){
        //both buy to own and subscription available
        if(Utilities.appOffersBuyToOwnPurchases()){
            if( Utilities.appOffersSubscriptionPurchases()){
                String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen2_SubscriptionAndBuyToOwn_Text2");
                if(TextUtils.isEmpty(text))
                    return getLocalizedString(mainActivity.getString(R.string.select_the_buy_to_own));
                else
                    return getLocalizedString(text);
            }
            else{//just buy to own
                String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen2_BuyToOwnOnly_Text2");
                if(TextUtils.isEmpty(text))
                    return getLocalizedString(mainActivity.getString(R.string.select_the_buy_to_own));
                else
                    return getLocalizedString(text);
            }
        }
        else{
            //just Subscribe
            if(Utilities.appOffersSubscriptionPurchases()){
                String text = LVATabUtilities.getAppProperty("CustomPurchaseScreen2_SubscriptionOnly_Text2");
                if(TextUtils.isEmpty(text))
                    return getLocalizedString(mainActivity.getString(R.string.select_the_buy_to_own));
                else
                    return getLocalizedString(text);
            }
            else{ //none
                // With neither purchase type offered, this returns the default without reading any
                // property.
                return getLocalizedString(mainActivity.getString(R.string.select_the_buy_to_own));
            }
        }
    }
}
