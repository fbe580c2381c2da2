// What the video tests do on the screen: find a text, tap it as a user would, read the details
// screen, the started activity and the dialogs, and ask the stand-in server for its state.
package com.brideno.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.host.Device;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.refactor.requestApi.LoginCustomer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class Screen {

    private Screen() {
    }

    /**
     * Sets the app's static state back as a new process has it: the tests of a class share one
     * process, and a test may load another app or sign in.
     */
    static void newProcess() {
        LVATabUtilities.vidAppTabs.clear();
        LVATabUtilities.vidAppVideos.clear();
        LVATabUtilities.vidAppProducts.clear();
        LVATabUtilities.mainTabs.clear();
        LVATabUtilities.userEmailAddress = "";
        LVATabUtilities.userPassword = "";
        Utilities.resetStaticVariable();
    }

    /** The view under root that shows exactly this text on the screen, or null. */
    static View find(View root, String text) {
        return find(root, text, true);
    }

    /** Dialogs are not laid out here: their views count when shown, wherever they are. */
    private static View find(View root, String text, boolean laidOut) {
        if (!root.isShown() || laidOut && !root.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text, laidOut);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text as a user would: the click goes to the nearest clickable view holding it. */
    static void tap(View root, String text) {
        tap(find(root, text, true), root, text);
    }

    private static void tap(View view, View root, String text) {
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" in " + Device.texts(root));
        }
        while (!view.isClickable() && !view.hasOnClickListeners()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                Device.idle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        Device.idle();
    }

    /**
     * Lets the app work until the condition holds, for at most this long on the main looper's
     * clock: the clock moves on in steps (delayed posts, timers, animations) while the app's
     * network threads run in real time.
     */
    static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(15);
        }
        return false;
    }

    static void run(long millis) throws Exception {
        runUntil(() -> false, millis);
    }

    /** The back key. */
    static void back() throws Exception {
        LVATabUtilities.mainActivity.onBackPressed();
        run(800);
    }

    static View screen() {
        return LVATabUtilities.mainActivity.getWindow().getDecorView();
    }

    static VideoDetailScreen2 details() {
        return (VideoDetailScreen2) ((AppCompatActivity) LVATabUtilities.mainActivity).getSupportFragmentManager().findFragmentByTag("DetailsScreen");
    }

    /** The main screen, once its first tab shows the catalogue. */
    static void mainScreen() throws Exception {
        Device.mainScreen();
        if (!runUntil(() -> tabScreen() != null && !Device.texts(tabScreen()).isEmpty(), 15000)) {
            throw new AssertionError("No catalogue on " + Device.texts(screen()));
        }
    }

    /** The screen of the main tab shown, or of the collection opened over it. */
    static View tabScreen() {
        Fragment top = TabLayoutNavigator.getTheTopFragment();
        return top == null ? null : top.getView();
    }

    /** Opens the collection of this name from the main tab shown, and returns its screen. */
    static View openCollection(String name) throws Exception {
        final View home = tabScreen();
        tap(home, name);
        if (!runUntil(() -> tabScreen() != home, 8000)) {
            throw new AssertionError("No collection " + name);
        }
        run(300);
        return tabScreen();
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

    /** Taps the tile with this title until its details screen shows. */
    static View openDetails(final View root, final String title) throws Exception {
        boolean shown = runUntil(() -> {
            if (details() == null) {
                if (find(root, title) == null) {
                    scroll(root);
                } else {
                    tap(root, title);
                }
            }
            return details() != null && details().getView() != null && find(details().getView(), title) != null;
        }, 8000);
        if (!shown) {
            throw new AssertionError("No details for " + title);
        }
        run(300);
        return details().getView();
    }

    /** Selects a tab of the details screen, as a tap on its label does. */
    static void tab(String label) throws Exception {
        TabLayout tabs = details().getView().findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getTag().toString().equalsIgnoreCase(label)) {
                tabs.getTabAt(i).select();
                run(700);
                return;
            }
        }
        throw new AssertionError("No tab " + label);
    }

    /** The tab labels of the details screen. */
    static List<String> tabs() {
        TabLayout tabs = details().getView().findViewById(R.id.tabLayout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount() && tabs.getVisibility() == View.VISIBLE; i++) {
            labels.add(tabs.getTabAt(i).getTag().toString());
        }
        return labels;
    }

    /** Opens the drawer's Downloads and returns the list's screen once it shows. */
    static View downloads() throws Exception {
        LVATabUtilities.mainActivity.findViewById(R.id.menu_button).performClick();
        run(300);
        LVATabUtilities.mainActivity.findViewById(R.id.downloads).performClick();
        runUntil(() -> FullScreenNavigator.getCurrentFragment() != null
                && FullScreenNavigator.getCurrentFragment().getView().findViewById(R.id.list_item) != null, 5000);
        run(300);
        return FullScreenNavigator.getCurrentFragment().getView();
    }

    /** Presses a button of the dialog shown last, by its label. */
    static void answer(String label) throws Exception {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(find(dialog, label, false), dialog, label);
        run(300);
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
        if (!runUntil(Utilities::userIsSignedIn, 5000)) {
            throw new AssertionError("Not signed in as " + email);
        }
        run(500);
    }

    /** The activity the app asked to start last, not yet opened. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static final List<ActivityController<Activity>> opened = new ArrayList<>();

    /** Opens the activity an intent names, as the system would, and keeps its controller. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) type, intent).setup();
        opened.add(controller);
        Device.idle();
        return controller;
    }

    /** Closes the activities opened, as leaving them does: the app keeps state they end. */
    static void closeAll() {
        for (ActivityController<Activity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /** The texts of the dialog shown last, or null when none shows. */
    static List<String> dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        return dialog == null || !dialog.isShowing() ? null : texts(dialog.getWindow().getDecorView(), texts);
    }

    private static List<String> texts(View root, List<String> texts) {
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts(((ViewGroup) root).getChildAt(i), texts);
        }
        return texts;
    }

    /** A call to the stand-in server's API, as the app makes it; the answer's text. */
    static String server(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(IntegrationVidApp.apiBaseURL + LVATabUtilities.getAppId() + "/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("x-api-key", IntegrationVidApp.apiKey);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
