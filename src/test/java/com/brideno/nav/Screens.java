// What the nav tests do on the main screen: start it, let its animations and scrolls land, and use its tab bar and More list.
package com.brideno.nav;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.host.Device;
import com.brideno.react.ReactFragment;
import com.brideno.react.nativeModule.NativeComponent;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.standin.StandInServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Screens {

    private Screens() {
    }

    static Activity main() throws Exception {
        Activity shown = Device.mainScreen();
        settle(shown);
        return shown;
    }

    /** The main screen with its drawer opened. */
    static Activity openDrawer() throws Exception {
        Activity shown = main();
        tapId(shown, R.id.menu_button);
        waitFor(shown, "Profile");
        return shown;
    }

    /** Adds a tab to this app's catalogue on the stand-in server, which the app loads at its start. */
    @SuppressWarnings("unchecked")
    static void addTab(String json) throws Exception {
        Field apps = StandInServer.class.getDeclaredField("catalogues");
        apps.setAccessible(true);
        JsonObject app = ((Map<String, JsonObject>) apps.get(null)).get(LVATabUtilities.getAppId());
        app.getAsJsonArray("Tabs").add(new JsonParser().parse(json));
    }

    /**
     * Moves the clock a second on (animations, short delays) and lays out and draws the screen once,
     * which lands the pager's and the drawer's scrolls.
     */
    static void settle(Activity activity) throws Exception {
        Device.advanceClock(1000);
        Device.draw(activity);
        Device.run(50);
    }

    /** Settles the screen until a text shows (lists wait for the videos in their own threads), for 5 s at most. */
    static boolean waitFor(final Activity activity, final String text) throws Exception {
        return Device.runUntil(() -> {
            settle(activity);
            return String.join("\n", Device.texts(activity)).contains(text);
        }, 5000);
    }

    static ViewGroup tabBar(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.slidingTabLayoutContainer);
        return (ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }

    static List<String> tabLabels(Activity activity) {
        List<String> labels = new ArrayList<>();
        ViewGroup bar = tabBar(activity);
        for (int i = 0; i < bar.getChildCount(); i++) {
            labels.add(((TextView) bar.getChildAt(i).findViewById(R.id.tabLabel)).getText().toString());
        }
        return labels;
    }

    static void tapTab(Activity activity, String label) throws Exception {
        ViewGroup bar = tabBar(activity);
        int i = tabLabels(activity).indexOf(label);
        bar.getChildAt(i).performClick();
        settle(activity);
    }

    static ListView moreList() {
        return (ListView) ((ViewGroup) TabLayoutNavigator.getFragments()[LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() - 1].getView()).getChildAt(0);
    }

    /** Opens the More tab and its row with the given label. */
    static void openMore(Activity activity, String row) throws Exception {
        tapTab(activity, "More");
        Device.tap(moreList(), row);
        settle(activity);
    }

    static Fragment top() {
        return TabLayoutNavigator.getTheTopFragment();
    }

    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text shown as a user would, and settles the screen. */
    static void tap(Activity activity, String text) throws Exception {
        Device.tap(activity.getWindow().getDecorView(), text);
        settle(activity);
    }

    static void tapId(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle(activity);
    }

    static void back(Activity activity) throws Exception {
        activity.onBackPressed();
        settle(activity);
    }

    /** The app's module "NativeComponentManager" as the JS of a React screen reaches it. */
    static NativeComponent bridge(ReactFragment screen) {
        return screen.getmReactInstanceManager().getCurrentReactContext().getNativeModule(NativeComponent.class);
    }
}
