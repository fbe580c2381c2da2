// What the data-source tests do: start the app as one sample app of a data source, and wait for what it shows.
package com.brideno.sources;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brideno.core.LVATabUtilities;
import com.brideno.host.Device;

import java.util.List;

final class Sources {

    private Sources() {
    }

    /** Starts from the launcher with the bundled settings changed as given (key, value, ...). */
    static void start(String... settings) throws Exception {
        Device.setAppProperties(settings);
        Device.mainScreen();
    }

    /** Waits until the screen shows all these texts; false after 15 s. */
    static boolean shows(String... texts) throws Exception {
        return shows(15000, texts);
    }

    static boolean shows(long millis, final String... texts) throws Exception {
        return Device.runUntil(() -> {
            List<String> shown = Device.texts();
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

    /** The view with its lists scrolled down a little, as a swipe up does. */
    static View scrolled(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            ((RecyclerView) view).scrollBy(0, 300);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            scrolled(((ViewGroup) view).getChildAt(i));
        }
        return view;
    }

    /** Taps the text until the screen shows all the expected texts; false after 15 s. */
    static boolean tapUntilShown(final String text, final String... expected) throws Exception {
        return Device.tapUntil(Device::screen, text, () -> shows(1000, expected), 15000);
    }
}
