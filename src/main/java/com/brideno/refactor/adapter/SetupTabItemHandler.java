/*
 * Binds click behaviour and row decorations onto the views of a tab's items. For each item it
 * picks what a tap opens: a details screen, a sub-tab, a purchase screen, the login screen or a
 * warning dialog. The five-argument setUpTabItem first replaces a tagged gray background view and
 * a round arrow button, so recycled views don't pile them up; the three-argument form only wires
 * clicks. Items of type "tab" or "collection" go through the sub-tab lock checks, and every other
 * type goes through the video purchase checks. All listeners made by one instance share one
 * debounce timestamp, so an accepted tap on any item blocks taps on every item for two seconds.
 */
package com.brideno.refactor.adapter;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideno.core.AboutTab;
import com.brideno.core.Feature;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.helper.ShowPurchaseScreenOnTopForSearchPageHandler;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.refactor.webview.LVAWebTab;

public abstract class SetupTabItemHandler extends AutoUpdateErrorNullVideoTab{
    /**
     * Tab whose template name picks the arrow style and which details screens receive; when looked
     * up by id in the first constructor it may be null, and the five-argument setUpTabItem then
     * fails on getTemplateName.
     */
    private Tab tab;
    /**
     * View id given to the round button so that a later bind of the same layout can find and
     * remove it.
     */
    private static final int GO_TO_ANOTHER_VIEW_ARROW = 1221;
    /**
     * Minimum gap in milliseconds between two accepted taps, enforced by isClickableValid.
     */
    private static final long CLICK_TIME_INTERVAL = 2000;
    private int roundButtonWidth;

    /**
     * Starts at construction time rather than zero, so taps in the first two seconds after the
     * handler is created are ignored as well.
     */
    private long mLastClickTime = System.currentTimeMillis();


    public SetupTabItemHandler(int roundButtonWidth, String tabId){
        this.roundButtonWidth = roundButtonWidth;
        this.tab = LVATabUtilities.vidAppTabs.get(tabId);
    }

    public SetupTabItemHandler(int roundButtonWidth, Tab tab) {
        this.roundButtonWidth = roundButtonWidth;
        this.tab = tab;
    }



    /**
     * Must run on every bind of a recycled row: every path below overwrites the previous item's
     * click listener and sets the lock icon's visibility, so stale state from the old item is
     * replaced.
     */
    public void setUpTabItem(final TabItem tabItem, ViewGroup tabItemView, final RelativeLayout mainRelativeLayout, TextView itemSubTitle, View lockedCollectionIcon) {
        Log.e("BRIDENO", "setUpTabItem");

        // Found by tag instead of a stored reference because the same tabItemView is bound again
        // and again; removing it first leaves a single gray background per bind.
        View oldBackgroundGrayEmpty = tabItemView.findViewWithTag("BackgroundGrayEmpty");
        if (oldBackgroundGrayEmpty != null) {
            tabItemView.removeView(oldBackgroundGrayEmpty);
        }
        ImageView backgroundGrayEmpty = new ImageView(LVATabUtilities.context);
        backgroundGrayEmpty.setTag("BackgroundGrayEmpty");
        tabItemView.addView(backgroundGrayEmpty);

        // remove the round button left over from a previous bind
        View viewLayoutShowDetails = mainRelativeLayout.findViewById(GO_TO_ANOTHER_VIEW_ARROW);
        if (viewLayoutShowDetails != null) {
            mainRelativeLayout.removeView(viewLayoutShowDetails);
        }

        // The three large-thumbnail-with-button templates get the "goToAnotherView" button and
        // every other template gets "goToAnotherView2"; both use the highlight color and size -1.
        if (tab.getTemplateName().equals("Videos (Large Thumbnails With Button)")
                || tab.getTemplateName().equals("Videos (Large Thumbnails Transparent Label)")
                || tab.getTemplateName().equals("Videos (Collection Details Large Thumbnail With Button)") ) {
            addRoundButton(mainRelativeLayout, "goToAnotherView", GetPropertiesApp.getHighlightHEX(), -1);
        } else {
            addRoundButton(mainRelativeLayout, "goToAnotherView2", GetPropertiesApp.getHighlightHEX(), -1);
        }

        // matches() tests the whole string, so only exactly "tab" or "collection" qualifies, the
        // same as the equals checks in the other overload; for example "tabs" takes the video
        // path.
        if (tabItem.getType().matches("tab|collection")) {
            setupCollectionOrTab(tabItem, tabItemView, lockedCollectionIcon);

        } else {
            backgroundGrayEmpty.setClickable(false);
            setupVideoTypeItem(tabItem, tabItemView, lockedCollectionIcon);
        }
    }

    /**
     * Lighter rebind for layouts without the gray background or arrow button: only the lock icon
     * and the click listener are set.
     */
    public void setUpTabItem(final TabItem tabItem, ViewGroup tabItemView, View lockedCollectionIcon) {
        Log.e("BRIDENO", "setUpTabItem");

        if (tabItem.getType().equals("tab") || tabItem.getType().equals("collection")) {
            setupCollectionOrTab(tabItem, tabItemView, lockedCollectionIcon);
        } else {
            setupVideoTypeItem(tabItem, tabItemView, lockedCollectionIcon);
        }

    }

    /**
     * Only a feature of type "media" gets a listener; other types and null arguments leave the
     * layout's listener unchanged. The tab parameter shadows the field, so the details screen
     * receives the tab passed here.
     */
    public void onPivotShareCarouselItemClick(Feature item, RelativeLayout mainRelativeLayout, Tab tab) {
        if (item != null && mainRelativeLayout != null) {
            if (item.getFeatureType().equals("media")) {
                final Video videoBeingDisplayed = new Video();
                // The numeric video id becomes a string, e.g. 42 becomes "42", and that string is
                // the key looked up in vidAppVideos at tap time.
                videoBeingDisplayed.setVideoId(String.valueOf(item.getVideoId()));

                //setup the onClick handler
                mainRelativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked on each tap, not at bind, so the tap does nothing until the
                        // video is present; this listener skips the shared debounce.
                        if (LVATabUtilities.vidAppVideos.get(videoBeingDisplayed.getVideoId()) == null) return;
                        Utilities.showDetailsScreen(videoBeingDisplayed, tab);
                    }
                });
            }
        }
    }


    //helper for above
    private ImageButton addRoundButton(RelativeLayout mainRelativeLayout, String id, int colorHEX, int size) {
        // Pins the button to the parent's right edge with a 25 px margin and drops any bottom
        // alignment; the casts require the button to carry RelativeLayout.LayoutParams already.
        ImageButton btn = LVATabUtilities.createRoundButton(id, roundButtonWidth, colorHEX, size);
        // Not clickable, so taps fall through to the enclosing layout instead of being consumed by
        // the button.
        btn.setClickable(false);
        ((RelativeLayout.LayoutParams) btn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) btn.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) btn.getLayoutParams()).rightMargin = 25;
        mainRelativeLayout.addView(btn);
        // setUpTabItem searches for this id to remove the button on the next bind.
        btn.setId(GO_TO_ANOTHER_VIEW_ARROW);
        btn.setTag("RoundButton");
        return btn;
    }

    private void setupVideoTypeItem(final TabItem tabItem, ViewGroup tabItemView, View lockedCollectionIcon) {
        Log.e("BRIDENO", "addListenter");
        tabItemView.setOnClickListener(null);


        // A null or purchased video counts as unlocked: the lock icon is hidden and a tap opens
        // details; otherwise the icon shows and the tap target is chosen by the not-purchased
        // handler.
        Video v = tabItem.getVideo();
        if (v == null || (v != null && v.isPurchased())) {
            tabItemView.setOnClickListener(getGoToAnotherViewClickWithPurchasedHandler(tabItem, v));
            if (lockedCollectionIcon != null) {
                lockedCollectionIcon.setVisibility(View.GONE);
            }
        } else {
            if (lockedCollectionIcon != null) {
                lockedCollectionIcon.setVisibility(View.VISIBLE);
            }
            tabItemView.setOnClickListener(getGoToAnotherViewClickWithNotPurchasedHandler(tabItem, v));
        }
    }

    private View.OnClickListener getGoToAnotherViewClickWithPurchasedHandler(final TabItem tabItem, final Video v) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v1) {
                if(isClickableValid()) {
                    Log.e("BRIDENO", "on Click collections or tab");
                    // Passes the bound video, which can be null on the unlocked path, together
                    // with the handler's tab.
                    Utilities.showDetailsScreen(v, tab);
                }
            }
        };
    }

    private View.OnClickListener getGoToAnotherViewClickWithNotPurchasedHandler(final TabItem tabItem, final Video v) {
        // Decided once at bind time: when LockVideoDetailsScreen is "1" or the item is on the
        // search screen, a locked video opens the purchase screen; otherwise it still opens the
        // details screen, with the lock icon showing.
        if (isLockedVideoScreenUtilAccessed(tabItem)) {
            return new View.OnClickListener() {

                @Override
                public void onClick(View v2) {
                    if(isClickableValid()) {
                        Log.e("BRIDENO", "on Click collections or tab");
                        ShowPurchaseScreenOnTopForSearchPageHandler.showPurchaseScreenVideo(v);
                    }
                }
            };
        } else {
            return new View.OnClickListener() {

                @Override
                public void onClick(View v2) {
                    if (isClickableValid()) {
                        Log.e("BRIDENO", "on Click collections or tab");
                        Utilities.showDetailsScreen(v, tab);
                    }
                }
            };
        }
    }

    private boolean isLockedVideoScreenUtilAccessed(TabItem tabItem) {
        return isLockVideoDetailScreenProperty() || isSearchScreen(tabItem);
    }

    private boolean isSearchScreen(TabItem tabItem) {
        // Only the exact id "SearchScreen" counts.
        return tabItem.getTabId() .equals("SearchScreen");
    }


    private boolean isLockVideoDetailScreenProperty() {
        String value = LVATabUtilities.getAppProperty("LockVideoDetailsScreen");
        // Only the exact string "1" turns the lock on; a null or empty property, or a value such
        // as "true", leaves it off.
        return !TextUtils.isEmpty(value) && value.equals("1");
    }

    /**
     * Example: with mLastClickTime at 10000, a tap at 11500 (elapsed 1500) returns false and
     * leaves the stamp alone; a tap at 12100 returns true and moves the stamp to 12100, so the
     * next accepted tap is at 14100 or later.
     */
    private boolean isClickableValid() {
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        if (elapsedTime < CLICK_TIME_INTERVAL) {
            return false;
        } else {
            mLastClickTime = currentClickTime;
        }
        return true;
    }

    private void setupCollectionOrTab(final TabItem tabItem, ViewGroup tabItemView, View lockedSubTabItemIcon) {
        // The child tab is locked only if it exists, has properties and its LockedUntilSignIn is
        // "1"; a child id with no tab falls through to the open handler.
        Tab subTab = LVATabUtilities.vidAppTabs.get(tabItem.childId);
        if (subTab != null && subTab.getProperties() != null  && isLockedUntilSignIn(subTab)) {
            hanldeLockTabItem(tabItem, tabItemView, lockedSubTabItemIcon);
        } else {
            if (lockedSubTabItemIcon != null) {
                lockedSubTabItemIcon.setVisibility(View.GONE);
            }
            setUpTabItemClickHandlerToOpenCollection(tabItem, tabItemView);
        }
    }


    /*
    * Handle lock tab item
    */
    private void hanldeLockTabItem(final TabItem tabItem, ViewGroup tabItemView, View lockedSubTabItemIcon) {
        // A purchased item opens as if unlocked. Otherwise a purchasable item's tap opens the
        // purchase screen for the child id as a "collection". A non-purchasable item shows a
        // can't-purchase dialog to signed-in users and the login screen to everyone else. Sign-in
        // is read at bind, so a user who signs in keeps the login listener until the row is bound
        // again.
        if (tabItem.isPurchased()) {
            if (lockedSubTabItemIcon != null) {
                lockedSubTabItemIcon.setVisibility(View.GONE);
            }
            setUpTabItemClickHandlerToOpenCollection(tabItem, tabItemView);
        } else {
            if(tabItem.isPurchasable()) {
                if (lockedSubTabItemIcon != null) {
                    lockedSubTabItemIcon.setVisibility(View.VISIBLE);
                }
                tabItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isClickableValid()) {
                            ItemToPurchase itemToPurchase = new ItemToPurchase("collection", tabItem.getChildId());
                            Utilities.showPurchaseScreen(itemToPurchase);
                        }
                    }
                });
            } else {
                if (Utilities.userIsSignedIn()) {
                    tabItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isClickableValid()) {
                                String warningMesage = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity
                                        .getString(R.string.sry_you_cant_purchase_this_product));

                                ShowDialogMessage.showDialog(warningMesage, "", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    if (lockedSubTabItemIcon != null) {
                        lockedSubTabItemIcon.setVisibility(View.VISIBLE);
                    }
                    tabItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isClickableValid()) {
                                Utilities.showLoginScreen();
                            }
                        }
                    });
                }
                // Both non-purchasable branches end with the lock icon visible; the signed-in
                // branch relies on this line because it sets no visibility itself.
                if (lockedSubTabItemIcon != null) {
                    lockedSubTabItemIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    private boolean isLockedUntilSignIn(Tab subTab) {
        String signinValue = (String) subTab.getProperties().get("LockedUntilSignIn");
        return signinValue != null && signinValue.equals("1");
    }

    private void setUpTabItemClickHandlerToOpenCollection(final TabItem tabItem, ViewGroup tabItemView) {
        // The child tab's template picks the target: "About" or template id "4" opens an AboutTab,
        // "Website" or id "5" opens an LVAWebTab, and anything else, including a child id with no
        // tab, opens a CollectionOrVideoTab.
        Tab subTab = LVATabUtilities.vidAppTabs.get(tabItem.childId);

        if (subTab != null && (subTab.getTemplateName().equals("About") || subTab.getTemplateId().equals("4"))) {
            tabItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isClickableValid()) {
                        Log.d("BRIDENO", "Go to a subTab!");
                        AboutTab aboutTab = new AboutTab();
                        aboutTab.setTabId(tabItem.childId);
                        // The navigator key is the class name plus the child id, e.g.
                        // "com.brideno.core.AboutTab12" for child id "12"; web tabs use "WebTab"
                        // plus the child id instead.
                        TabLayoutNavigator.add(aboutTab, aboutTab.getClass().getName() + tabItem.childId);

                    }
                }
            });
        } else if (subTab != null && (subTab.getTemplateName().equals("Website") || subTab.getTemplateId().equals("5"))) {
            tabItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isClickableValid()) {
                        Log.d("BRIDENO", "Go to a subTab!");
                        LVAWebTab webTab = LVAWebTab.newInstance(tabItem.childId);
                        TabLayoutNavigator.add(webTab, "WebTab"+ tabItem.childId);
                    }
                }
            });
        } else {
            // Load state is read at bind; when the videos aren't loaded yet, the listener checks
            // again on each tap and does nothing while they are still missing.
            if (!Utilities.vidAppVideosAreLoaded(tabItem.childId)) {
                tabItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { // check again on click whether the videos are loaded
                        // The debounce runs before the load check, so a tap while the videos are
                        // still loading opens nothing yet still blocks further taps for two
                        // seconds.
                        if(isClickableValid()) {
                            if (Utilities.vidAppVideosAreLoaded(tabItem.childId)) {
                                Log.d("BRIDENO", "Go to a subTab!");
                                CollectionOrVideoTab collectionTab = new CollectionOrVideoTab();
                                collectionTab.setTabId(tabItem.childId);
                                TabLayoutNavigator.add(collectionTab, collectionTab.getClass().getName() + tabItem.childId);
                            }
                        }
                    }
                });
            } else {
                tabItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(isClickableValid()) {
                            Log.d("BRIDENO", "Go to a subTab!");
                            CollectionOrVideoTab collectionTab = new CollectionOrVideoTab();
                            collectionTab.setTabId(tabItem.childId);
                            TabLayoutNavigator.add(collectionTab, collectionTab.getClass().getName() + tabItem.childId);
                        }
                    }
                });
            }
        }
    }


}
