// What the nav tests do on the main screen: start it, let its animations and scrolls land, tap and read it.
package com.brideno.nav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.api.GsonRequest;
import com.brideno.host.Device;
import com.brideno.react.ReactFragment;
import com.brideno.react.nativeModule.NativeComponent;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Screens {

    private static final List<String> ADDED_TABS = new ArrayList<>();

    private Screens() {
    }

    /** Starts the stand-in servers, with no answer of an earlier test left in the app's cache. */
    static void boot() throws Exception {
        if (LVATabUtilities.volleyCache != null) {
            LVATabUtilities.volleyCache.clear();
        }
        Device.boot();
    }

    /** Stops the servers and takes the tabs a test added out of the catalogue again. */
    static void shutDown() {
        Device.shutDown();
        for (String id : ADDED_TABS) {
            LVATabUtilities.vidAppTabs.remove(id);
        }
        ADDED_TABS.clear();
    }

    static Activity main() throws Exception {
        Activity shown = Device.mainScreen();
        settle(shown);
        return shown;
    }

    /** Sets app properties before the app starts, as another app's bundled settings would. */
    static void set(String... keysAndValues) {
        Map<String, String> properties = new HashMap<>(LVATabUtilities.appProperties);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        LVATabUtilities.setAppProperties(properties);
    }

    /** Stores a signed-in customer, as an earlier sign-in leaves it. */
    static void signIn(String email, String customerId) {
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
                .edit().putString("CustomerEmail", email).putString("CustomerID", customerId).commit();
    }

    /** A tab of the catalogue as the server sends it, added next to the server's tabs. */
    static void addTab(String json) {
        Tab tab = GsonRequest.gson.fromJson(json, Tab.class);
        LVATabUtilities.vidAppTabs.put(tab.getTabId(), tab);
        ADDED_TABS.add(tab.getTabId());
    }

    /**
     * Runs what is due, moves the clock a second on (animations, short delays) and lays out and
     * draws the screen once, which lands the pager's and the drawer's scrolls.
     */
    static void settle(Activity activity) throws Exception {
        Device.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        screen.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        Device.run(50);
    }

    /** Settles the screen until a text shows (lists wait for the videos in their own threads), for 5 s at most. */
    static boolean waitFor(final Activity activity, final String text) throws Exception {
        return Device.runUntil(() -> {
            settle(activity);
            return String.join("\n", shown(activity)).contains(text);
        }, 5000);
    }

    static List<String> shown(Activity activity) {
        return Device.texts(activity.getWindow().getDecorView());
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
        ListView list = moreList();
        View rowView = find(list, row);
        int index = list.getPositionForView(rowView);
        list.performItemClick(rowView, index, index);
        settle(activity);
    }

    static Fragment top() {
        return TabLayoutNavigator.getTheTopFragment();
    }

    static View find(View view, String text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** Taps the text shown, or the nearest view around it that takes taps. */
    static void tap(Activity activity, String text) throws Exception {
        tapIn(activity, activity.getWindow().getDecorView(), text);
    }

    static void tapIn(Activity activity, View root, String text) throws Exception {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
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
