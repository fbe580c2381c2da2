/*
 * Builds the main activity's toolbar from app properties and wires its search box, menu, filter
 * and title views. setUpActionBar must run once the activity and its toolbar exist: it styles the
 * toolbar, status bar, menu, search and filter buttons and the title, then wires search. Search
 * text goes through Utilities.returnVidAppSearchResult into the shared result lists, and a search
 * screen is added to the current tab only when those lists are non-empty. Two static flags hold
 * state. isShowHamburgerButton makes the menu button open the drawer or go back and is flipped by
 * changeImageMenuToHamburger and changeImageMenuToBack. isTitleImage records whether an image
 * replaced the text title. The later show and hide helpers look views up again each call and do
 * nothing when a view is absent.
 */
package com.brideno.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.R;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.features.PurchaseFragment;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.refactor.filter.FilterFullScreen;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import java.util.concurrent.atomic.AtomicBoolean;

public class SetupToolbarHandler {
  /**
   * Read by the menu button's click listener each time it fires; starts true, so the first tap
   * opens the drawer.
   */
  private static AtomicBoolean isShowHamburgerButton = new AtomicBoolean(true);
  /**
   * Set only when setupMainChildrenToolbar shows a title image; nothing in this class sets it back
   * to false.
   */
  private static boolean isTitleImage = false;

  /**
   * Calls setupMainChildrenToolbar and then setupChildrenSearch.
   */
  public static void setUpActionBar() {
    setupChildrenView();
  }

  private static void setupChildrenView() {
    setupMainChildrenToolbar();
    setupChildrenSearch();
  }

  private static void setupChildrenSearch() {
    Toolbar toolbar = LVATabUtilities.mainActivity.toolbar;
    final TextView cancelAction = (TextView) toolbar.findViewById(R.id.cancel_action);
    cancelAction.setTypeface(LVATabUtilities.getDefaultFont());
    cancelAction.setTextSize(14);
    // Properties are stored without a leading "#", so "FFFFFF" means a white bar; on a white or
    // unset bar the cancel text takes the highlight colour, e.g. "FF0000" becomes "#FF0000",
    // otherwise the text colour resource.
    if (LVATabUtilities.getAppProperty("NavBarBackgroundHEX") == null || LVATabUtilities.getAppProperty("NavBarBackgroundHEX").equals("FFFFFF")) {
      cancelAction.setTextColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
    } else {
      cancelAction.setTextColor(cancelAction.getResources().getColor(com.brideno.core.R.color.text));
    }

    final ImageButton closeSearch = (ImageButton) toolbar.findViewById(com.brideno.core.R.id.close_button);
    closeSearch.setColorFilter(Color.GRAY);
    final EditText searchText = (EditText) toolbar.findViewById(com.brideno.core.R.id.search);
    searchText.setInputType(InputType.TYPE_CLASS_TEXT);
    searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    searchText.setTypeface(LVATabUtilities.getDefaultFont());
    searchText.setTextSize(14);
    searchText.setTextColor(Color.BLACK);
    searchText.setBackground(searchText.getResources().getDrawable(com.brideno.core.R.drawable.bg_border_search_box));
    // Typing shows the clear button with its delete icon. Any change, including clearing, removes
    // an already loaded search results screen so results from the previous query are not left on
    // screen.
    searchText.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s)) {
          closeSearch.setVisibility(View.VISIBLE);
          Glide.with(LVATabUtilities.context)
                  .load(com.brideno.core.R.drawable.delete_filled)
                  .into(closeSearch);
        }
        // Clear the search when the search view was already loaded before
        if (LVATabUtilities.searchViewAlreadyLoaded()) {
          LVATabUtilities.removeFragmentFromCurrentViewPagerTab("SearchView");
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
    // Setting "" fires onTextChanged above, which removes a loaded search screen; resource 0
    // removes the icon but leaves the button visible until text is typed again.
    closeSearch.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        searchText.setText("");
        closeSearch.setImageResource(0);
      }
    });
    searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        // Only the keyboard's search action is handled; every other action returns false so the
        // default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          // In the case of PivotShare, need to verify that search text is at least 3 characters
          if (!LVATabUtilities.getDataSource().equals("Pivotshare") || searchText.getText().length() >= 3) {

            // These shared lists are checked right after returnVidAppSearchResult, so clearing
            // them first keeps an earlier query's results from counting.
            LVATabUtilities.tabSearchResults.clear();
            LVATabUtilities.videoSearchResults.clear();

            Utilities.returnVidAppSearchResult(searchText.getText());

            // With no results in either list, no screen opens and the search box and keyboard stay
            // up, but the action is still consumed.
            if (LVATabUtilities.videoSearchResults.size() != 0 || LVATabUtilities.tabSearchResults.size() != 0) {
              CollectionOrVideoTab searchTab = new CollectionOrVideoTab();
              searchTab.setTabId("SearchScreen");
              // Records the pager page that was current when the search ran as the tab the search
              // screen belongs to.
              searchTab.setTabPosition(LVATabUtilities.viewPager.getCurrentItem());
               TabLayoutNavigator.add(searchTab, "SearchView");

              hideSearch();
              LVATabUtilities.hideSoftKeyboard(searchText);
            }
            return true;
          } else {
            // The dialog only informs: its OK button does nothing and the box keeps its text.
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(com.brideno.core.R.string.search_must_have_least_3_char)))
                    .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(com.brideno.core.R.string.please_try_search_again)))
                    .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(com.brideno.core.R.string.ok)), new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                      }
                    })
                    .show();
          }
        }
        return false;
      }
    });
    // Closes search: hides the box, clears the text and clear button, removes a loaded search
    // screen or otherwise a details screen from the current tab, then hides the keyboard.
    cancelAction.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        hideSearch();
        searchText.setText("");
        closeSearch.setVisibility(View.GONE);
        if (LVATabUtilities.searchViewAlreadyLoaded()) {
          LVATabUtilities.removeFragmentFromCurrentViewPagerTab("SearchView");
        } else if (LVATabUtilities.detailsScreenAlreadyLoaded()) {
          LVATabUtilities.removeFragmentFromCurrentViewPagerTab("DetailsScreen");
        }
        LVATabUtilities.hideSoftKeyboard(searchText);
      }
    });
    View searchButton = toolbar.findViewById(R.id.search_button);
    searchButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showSearch();
        LVATabUtilities.showKeyboard(searchText);
      }
    });
  }

  /**
   * Undoes showSearch: the white background is restored only for a white nav bar, the only case
   * where showSearch changed it.
   */
  public static void hideSearch() {
    if (GetPropertiesApp.getBackgroundNavBar() == Color.WHITE) {
      LVATabUtilities.mainActivity.toolbar.setBackgroundColor(Color.WHITE);
    }
    LinearLayout linearLayout = (LinearLayout) LVATabUtilities.mainActivity.toolbar.findViewById(com.brideno.core.R.id.search_content);
    if (linearLayout != null) {
      linearLayout.setVisibility(View.GONE);
    }
  }

  /**
   * On a white nav bar the toolbar and search area turn light gray so the box stands out. The
   * cancel label is re-localised on every show.
   */
  public static void showSearch() {
    if (GetPropertiesApp.getBackgroundNavBar() == Color.WHITE) {
      LVATabUtilities.mainActivity.toolbar.setBackgroundColor(LVATabUtilities.context.getResources().getColor(com.brideno.core.R.color.lightGray));
      LVATabUtilities.mainActivity.toolbar.findViewById(com.brideno.core.R.id.search_content).setBackgroundColor(LVATabUtilities.context.getResources().getColor(com.brideno.core.R.color.lightGray));
    }
    LinearLayout linearLayout = (LinearLayout) LVATabUtilities.mainActivity.toolbar.findViewById(com.brideno.core.R.id.search_content);
    if (linearLayout != null) {
      linearLayout.setVisibility(View.VISIBLE);
    }
    TextView cancel = (TextView) LVATabUtilities.mainActivity.toolbar.findViewById(R.id.cancel_action);
    if (cancel != null) {
      cancel.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(com.brideno.core.R.string.cancel)));
    }
  }

  private static void setupMainChildrenToolbar() {
    Toolbar toolbar = LVATabUtilities.mainActivity.toolbar;
    Log.e("BRIDENO", "setUpActionBar");
    // A missing property gives "#null", which Color.parseColor rejects with
    // IllegalArgumentException, so the colour stays white; "1A2B3C" parses to #1A2B3C.
    String color = "#" + LVATabUtilities.getAppProperty("NavBarBackgroundHEX");
    int resource = Color.WHITE;
    if (color != null) {
      try {
        resource = Color.parseColor(color);
      } catch (IllegalArgumentException ignored) {
      }
    }
    // The same colour feeds the status bar, the toolbar and the search area so all three match.
    LVATabUtilities.setStatusBarColor(LVATabUtilities.mainActivity, resource);
    TextView cancel = (TextView) toolbar.findViewById(R.id.cancel_action);
    LVATabUtilities.mainActivity.toolbar.setBackgroundColor(resource);
    LinearLayout linearLayout = (LinearLayout) toolbar.findViewById(com.brideno.core.R.id.search_content);
    linearLayout.setBackgroundColor(resource);
    toolbar.requestLayout();
    // These insets are raw pixels, not dp.
    toolbar.setContentInsetsAbsolute(0, 0);
    toolbar.setContentInsetsRelative(10, 10);
    toolbar.setContentInsetStartWithNavigation(0);
    ImageButton menuButton = (ImageButton) toolbar.findViewById(com.brideno.core.R.id.menu_button);
    menuButton.setColorFilter(GetPropertiesApp.getNavBarHighlight());
    // Its behaviour on tap depends on isShowHamburgerButton at click time.
    clickOnMenuIcon(menuButton);
    ImageButton searchButton = (ImageButton) toolbar.findViewById(R.id.search_button);
    searchButton.setColorFilter(GetPropertiesApp.getNavBarHighlight());

    TextView titleText = (TextView) toolbar.findViewById(com.brideno.core.R.id.title_text);
    titleText.setTextColor(GetPropertiesApp.getNavBarHighlight());
    titleText.setTypeface(LVATabUtilities.getCustomFont1());
    ImageView titleImage = (ImageView) toolbar.findViewById(com.brideno.core.R.id.title_image);
    // A non-empty NavBarTitleImage replaces the text title. For one data source it is a URL loaded
    // by Glide. Otherwise it is a drawable file name whose extension is cut at the first dot, so
    // "logo.png" is looked up as drawable "logo". getIdentifier returns 0 when no such drawable
    // exists.
    if (LVATabUtilities.appProperties.get("NavBarTitleImage") != null && !LVATabUtilities.appProperties.get("NavBarTitleImage").equals("")) {
      Log.e("BRIDENO", "Displaying NavBarTitleImage!");

      // In the case of PivotShare, unlike Vid App the image is a URL
      if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
        Glide.with(LVATabUtilities.context)
                .load(LVATabUtilities.appProperties.get("NavBarTitleImage"))
                .fitCenter()
                .into(titleImage);
      } else {
        Glide.with(LVATabUtilities.context)
                .load(LVATabUtilities.mainActivity.getResources().getIdentifier(LVATabUtilities.appProperties.get("NavBarTitleImage").split("\\.")[0], "drawable", LVATabUtilities.context.getPackageName()))
                .into(titleImage);
      }

      titleText.setVisibility(View.GONE);
      isTitleImage = true;
    } else {
      // Without an image, the title is the AppTitle property and the image view is hidden.
      Log.e("BRIDENO", "Just displaying NavBarText.");
      Log.e("BRIDENO", "AppTitle - " + LVATabUtilities.appProperties.get("AppTitle"));
      titleText.setText(LVATabUtilities.appProperties.get("AppTitle"));
      titleImage.setVisibility(View.GONE);
    }

    setUpFilterButton(toolbar);
  }

  /**
   * Runs only when CheckoutApp.loggedIn() is true and either the data source matches or
   * OnboardingScreens is longer than two characters. A background thread loops until
   * mainActivity.isDoneSetup, then opens the welcome purchase screen under the tag that
   * LoginHandler.loginHandler pops.
   */
  private static void goToPurchaseFragmentWithoutLoggedIn() {
    if (CheckoutApp.loggedIn()) {
      if (LVATabUtilities.getDataSource().equals("Pivotshare") || (LVATabUtilities.appProperties.get("OnboardingScreens") != null && LVATabUtilities.appProperties.get("OnboardingScreens").length() > 2)) {
        new Thread(new Runnable() {
          @Override public void run() {
            while (!LVATabUtilities.mainActivity.isDoneSetup) {
            }
            FullScreenNavigator.open(PurchaseFragment.newInstanceForWelcome(), "newInstanceNotBoardCast");
          }
        }).start();

      }
    }
  }

  /**
   * The filter button starts hidden and stays so until showFilterButton; a tap opens the filter
   * screen full-screen under tag "FilterScreen".
   */
  private static void setUpFilterButton(Toolbar toolbar) {
    ImageView filterBtn = (ImageView) toolbar.findViewById(com.brideno.core.R.id.filter_button);
    // hidden by default
    filterBtn.setVisibility(View.GONE);
    filterBtn.setColorFilter(GetPropertiesApp.getNavBarHighlight());
    filterBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FullScreenNavigator.open(new FilterFullScreen(), "FilterScreen");
      }
    });
  }

  public static void hideFilterButton() {
    ImageView filterBtn = (ImageView) LVATabUtilities.mainActivity.toolbar.findViewById(com.brideno.core.R.id.filter_button);
    if (filterBtn != null) {
      filterBtn.setVisibility(View.GONE);
    }
  }

  public static void showFilterButton() {
    ImageView filterBtn = (ImageView) LVATabUtilities.mainActivity.toolbar.findViewById(com.brideno.core.R.id.filter_button);
    if (filterBtn != null) {
      filterBtn.setVisibility(View.VISIBLE);
      // The tint is re-applied on every show.
      filterBtn.setColorFilter(GetPropertiesApp.getNavBarHighlight());
    }
  }

  /**
   * Sets the flag true so later taps open the drawer; the hamburger icon uses 10dp padding.
   */
  public static void changeImageMenuToHamburger() {
    ImageButton menuButton = (ImageButton) LVATabUtilities.mainActivity.toolbar.findViewById(com.brideno.core.R.id.menu_button);
    if (menuButton != null) {
      Glide.with(LVATabUtilities.context)
              .load(com.brideno.core.R.drawable.ic_action_menu)
              .into(menuButton);
      isShowHamburgerButton.set(true);
      int padding = LVATabUtilities.dpToPx(10);
      menuButton.setPadding(padding, padding, padding, padding);
    }
  }

  /**
   * Sets the flag false so later taps call onBackPressed; 13dp padding, more than the hamburger's
   * 10dp, draws the back arrow smaller.
   */
  public static void changeImageMenuToBack() {
    ImageButton menuButton = (ImageButton) LVATabUtilities.mainActivity.toolbar.findViewById(com.brideno.core.R.id.menu_button);
    if (menuButton != null) {
      Glide.with(LVATabUtilities.context)
              .load(com.brideno.core.R.drawable.ic_action_backward)
              .into(menuButton);
      int padding = LVATabUtilities.dpToPx(13);
      isShowHamburgerButton.set(false);
      menuButton.setPadding(padding, padding, padding, padding);
    }
  }

  public static void showImageTitle() {
    ImageView image = (ImageView) LVATabUtilities.mainActivity.toolbar.findViewById(com.brideno.core.R.id.title_image);
    if (image != null) {
      image.setVisibility(View.VISIBLE);
    }
  }

  public static void hideImageTitle() {
    ImageView image = (ImageView) LVATabUtilities.mainActivity.toolbar.findViewById(com.brideno.core.R.id.title_image);
    if (image != null) {
      image.setVisibility(View.GONE);
    }
  }

  public static void changeTextTitle(String title) {
    TextView titleText = (TextView) LVATabUtilities.mainActivity.toolbar.findViewById(com.brideno.core.R.id.title_text);
    if (titleText != null) {
      titleText.setText(title);
      titleText.setVisibility(View.VISIBLE);
    }
  }

  public static void hideTextTitle() {
    TextView titleText = (TextView) LVATabUtilities.mainActivity.toolbar.findViewById(com.brideno.core.R.id.title_text);
    if (titleText != null) {
      titleText.setVisibility(View.GONE);
    }

  }

  public static void showTextTitle() {
    TextView titleText = (TextView) LVATabUtilities.mainActivity.toolbar.findViewById(com.brideno.core.R.id.title_text);
    if (titleText != null) {
      titleText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The keyboard is hidden before either action. The flag is read inside the listener, so later
   * icon changes take effect without registering it again.
   */
  public static void clickOnMenuIcon(ImageButton button) {
    button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        LVATabUtilities.hideKeyboard();
        if (isShowHamburgerButton.get()) {
          LVATabUtilities.mainActivity.openDrawerLayout();
        } else {
          LVATabUtilities.mainActivity.onBackPressed();
        }
      }
    });
  }

  /**
   * True once setupMainChildrenToolbar has chosen an image title.
   */
  public static boolean isIsTitleImage() {
    return isTitleImage;
  }

  public static void hideSearchButton() {
    ImageButton imageButton = (ImageButton) LVATabUtilities.mainActivity.toolbar.findViewById(R.id.search_button);
    if (imageButton != null) {
      imageButton.setVisibility(View.GONE);
    }
  }

  public static void showSearchButton() {
    ImageButton imageButton = (ImageButton) LVATabUtilities.mainActivity.toolbar.findViewById(R.id.search_button);
    if (imageButton != null) {
      imageButton.setVisibility(View.VISIBLE);
    }
  }
}
