// What the data-source tests do: start the app as one sample app of a data source, and find, tap and read what it shows.
package com.brideno.sources;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.host.Device;

import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Sources {

    private Sources() {
    }

    /** Starts from the launcher with the bundled settings changed as given (key, value, ...). */
    static Activity start(String... settings) throws Exception {
        Map<String, String> properties = new HashMap<>(LVATabUtilities.appProperties);
        for (int i = 0; i < settings.length; i += 2) {
            properties.put(settings[i], settings[i + 1]);
        }
        LVATabUtilities.setAppProperties(properties);
        // as in a new process: no tabs or videos yet, the channel's first answers counted from 0
        LVATabUtilities.vidAppTabs.clear();
        LVATabUtilities.vidAppVideos.clear();
        IntegrationPivotshare.numberOfResponsesReceived = 0;
        return Device.mainScreen();
    }

    static View screen() {
        return LVATabUtilities.mainActivity.getWindow().getDecorView();
    }

    static List<String> texts() {
        return Device.texts(screen());
    }

    /** Waits until the screen shows all these texts; false after 15 s. */
    static boolean shows(String... texts) throws Exception {
        return shows(15000, texts);
    }

    private static boolean shows(long millis, final String... texts) throws Exception {
        return Device.runUntil(() -> {
            List<String> shown = texts();
            for (String text : texts) {
                if (!shown.contains(text)) return false;
            }
            return true;
        }, millis);
    }

    /** Shows the main tab in this slot of the tab bar. */
    static void tab(int slot) throws Exception {
        LVATabUtilities.viewPager.setCurrentItem(slot, false);
        Device.run(300);
    }

    /** Taps the text on the screen as a user would: the nearest clickable view holding it gets the click. */
    static void tap(String text) throws Exception {
        View view = find(screen(), text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" in " + texts());
        }
        while (!view.isClickable() && !view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        Device.run(300);
    }

    /**
     * Taps the text until the screen shows all the expected texts (a list ignores taps in its first
     * two seconds); false after 15 s.
     */
    static boolean tapUntilShown(final String text, final String... expected) throws Exception {
        return Device.runUntil(() -> {
            if (find(screen(), text) != null) tap(text);
            return shows(1000, expected);
        }, 15000);
    }

    /** Selects the tab of the details screen with this label, once it shows. */
    static void detailsTab(final String label) throws Exception {
        final TabLayout[] tabs = new TabLayout[1];
        boolean found = Device.runUntil(() -> {
            Fragment details = ((AppCompatActivity) LVATabUtilities.mainActivity).getSupportFragmentManager().findFragmentByTag("DetailsScreen");
            tabs[0] = details == null || details.getView() == null ? null : (TabLayout) details.getView().findViewById(R.id.tabLayout);
            for (int i = 0; tabs[0] != null && i < tabs[0].getTabCount(); i++) {
                if (label.equals(String.valueOf(tabs[0].getTabAt(i).getTag()))) {
                    tabs[0].getTabAt(i).select();
                    return true;
                }
            }
            return false;
        }, 10000);
        if (!found) {
            throw new AssertionError("No tab " + label + " in the details");
        }
        Device.run(300);
    }

    /** The texts of the dialog shown last, or an empty list. */
    static List<String> dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new java.util.ArrayList<String>() : Device.texts(dialog.getWindow().getDecorView());
    }

    /** Taps the button of the dialog shown last that holds this text. */
    static void tapDialog(String text) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("No \"" + text + "\" in " + dialog());
        }
        button.performClick();
        Device.idle();
    }

    private static View find(View root, String text) {
        if (!root.isShown() || !root.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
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
}
