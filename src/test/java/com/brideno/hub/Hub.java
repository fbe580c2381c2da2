// What the hub tests share: a start as a new process would make it, frames, and the texts on screen.
package com.brideno.hub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.helper.DataProvider;
import com.brideno.host.Device;
import com.brideno.refactor.navigator.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

final class Hub {

    private Hub() {
    }

    /** The app's static state as a new process has it (nothing loaded or cached), and the host. */
    static void boot() throws Exception {
        LVATabUtilities.mainActivity = null;
        LVATabUtilities.iabHelper = null;
        LVATabUtilities.vidAppTabs.clear();
        LVATabUtilities.vidAppVideos.clear();
        LVATabUtilities.vidAppProducts.clear();
        LVATabUtilities.currentMonthEvents = new ArrayList<>();
        DataProvider.clearData();
        if (LVATabUtilities.volleyCache != null) {
            LVATabUtilities.volleyCache.clear();
        }
        Device.boot();
    }

    /** The customer that a sign-in stores. */
    static void signIn(String email, String customerId) {
        Utilities.saveCustomerEmail(email);
        Utilities.saveExternalCustomerID(customerId);
    }

    /** Opens the launcher again and waits for a new main screen to show its catalogue. */
    static MainActivity startAgain() throws Exception {
        final MainActivity before = LVATabUtilities.mainActivity;
        final Activity[] shown = {Device.launch()};
        Device.runUntil(() -> {
            shown[0] = Device.follow(shown[0]);
            return LVATabUtilities.mainActivity != before
                    && LVATabUtilities.mainActivity.findViewById(R.id.mainLoadingSpinner).getVisibility() == View.GONE;
        }, 15000);
        settle(300);
        return LVATabUtilities.mainActivity;
    }

    /** Runs the main looper with its clock, so that frames are drawn and lists laid out. */
    static void settle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The texts shown under a view, in drawing order. */
    static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || !view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the text as a user would: the nearest clickable view holding it gets the click. */
    static void tap(View root, String text) throws Exception {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" in " + shown(root));
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(1000);
    }
}
