// What the video tests do on the screen: open a collection and a video's details, read its tabs,
// open the downloads list, sign in through the app's own call, and see the activity it starts.
package com.brideno.video;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.host.Device;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.refactor.requestApi.LoginCustomer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class Screen {

    private Screen() {
    }

    /** The back key. */
    static void back() throws Exception {
        LVATabUtilities.mainActivity.onBackPressed();
        Device.run(800);
    }

    /** The main screen, once its first tab shows the catalogue. */
    static void mainScreen() throws Exception {
        Device.mainScreen();
        if (!Device.runUntil(() -> tabScreen() != null && !Device.texts(tabScreen()).isEmpty(), 15000)) {
            throw new AssertionError("No catalogue on " + Device.texts());
        }
    }

    /** The screen of the main tab shown, or of the collection opened over it. */
    static View tabScreen() {
        Fragment top = TabLayoutNavigator.getTheTopFragment();
        return top == null ? null : top.getView();
    }

    /** Scrolls the lists under root down a little, as a swipe up does. */
    static void scroll(View root) {
        if (root instanceof AppBarLayout) {
            ((AppBarLayout) root).setExpanded(false, false);
        }
        if (root instanceof RecyclerView) {
            ((RecyclerView) root).scrollBy(0, 300);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                scroll(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    /**
     * Opens the collection of this name from the main tab shown (none: stays on the tab), then taps
     * the tile with this title until its details screen shows; returns the details screen.
     */
    static View openDetails(String collection, final String title) throws Exception {
        final View home = tabScreen();
        if (collection != null) {
            Device.tap(home, collection);
            if (!Device.runUntil(() -> tabScreen() != home, 8000)) {
                throw new AssertionError("No collection " + collection);
            }
            Device.run(300);
        }
        // the collection's screen may be built again while its videos load
        boolean shown = Device.runUntil(() -> {
            View root = tabScreen();
            if (Device.details() == null && root != null) {
                if (Device.find(root, title) == null) {
                    scroll(root);
                } else {
                    Device.tap(root, title);
                }
            }
            return Device.details() != null && Device.details().getView() != null && Device.find(Device.details().getView(), title) != null;
        }, 8000);
        if (!shown) {
            throw new AssertionError("No details for " + title);
        }
        Device.run(300);
        return Device.details().getView();
    }

    /** The tab labels of the details screen. */
    static List<String> tabs() {
        TabLayout tabs = Device.details().getView().findViewById(R.id.tabLayout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount() && tabs.getVisibility() == View.VISIBLE; i++) {
            labels.add(tabs.getTabAt(i).getTag().toString());
        }
        return labels;
    }

    /** Opens the drawer's Downloads and returns the list's screen once it shows. */
    static View downloads() throws Exception {
        LVATabUtilities.mainActivity.findViewById(R.id.menu_button).performClick();
        Device.run(300);
        LVATabUtilities.mainActivity.findViewById(R.id.downloads).performClick();
        Device.runUntil(() -> FullScreenNavigator.getCurrentFragment() != null
                && FullScreenNavigator.getCurrentFragment().getView().findViewById(R.id.list_item) != null, 5000);
        Device.run(300);
        return FullScreenNavigator.getCurrentFragment().getView();
    }

    /** Signs in through the app's own sign-in call, as its sign-in screen does. */
    static void signIn(String email, String password) throws Exception {
        LVATabUtilities.userEmailAddress = email;
        LVATabUtilities.userPassword = password;
        LoginCustomer.customerLogin(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
            }
        });
        if (!Device.runUntil(Utilities::userIsSignedIn, 5000)) {
            throw new AssertionError("Not signed in as " + email);
        }
        Device.run(500);
    }

    /** The activity the app asked to start last, not yet opened. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}
