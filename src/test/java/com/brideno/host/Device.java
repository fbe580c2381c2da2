// The host's part of a device under Robolectric: the stand-in servers, the providers and services a
// device would start, the launcher, the started activities, the main looper and its clock, and the
// screen as a user reads and taps it.
package com.brideno.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.standin.StandInServer;
import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class Device {

    private static final List<ActivityController<Activity>> opened = new ArrayList<>();

    private Device() {
    }

    /** Starts the stand-in servers, on the port the app's settings name, and what a device creates. */
    public static void boot() throws Exception {
        StandInServer.start(URI.create(IntegrationVidApp.apiBaseURL).getPort());
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        bindStore(new InAppBillingStandIn());
    }

    /** Puts this store's billing service where the app's IabHelper binds the store. */
    public static void bindStore(IBinder store) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    public static void shutDown() {
        StandInServer.stop();
    }

    /** Changes the app's settings (key, value, ...), as another app's bundled settings would. */
    public static void setAppProperties(String... keysAndValues) {
        Map<String, String> properties = new HashMap<>(LVATabUtilities.appProperties);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        LVATabUtilities.setAppProperties(properties);
    }

    /** Stores a signed-in customer, as an earlier sign-in leaves it. */
    public static void storeSignedInCustomer(String email, String customerId) {
        Utilities.saveCustomerEmail(email);
        Utilities.saveExternalCustomerID(customerId);
    }

    /** Opens the manifest's launcher activity. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) type, intent).setup();
        opened.add(controller);
        idle();
        return controller;
    }

    /** Closes the activities opened, as leaving them does: the app keeps state they end. */
    public static void closeActivities() {
        for (ActivityController<Activity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /** Sends the activity to the background and brings it back, as leaving the app and returning does. */
    public static void leaveAndReturn(Activity activity) {
        for (ActivityController<Activity> controller : opened) {
            if (controller.get() == activity) {
                controller.pause().stop().restart().resume();
            }
        }
        idle();
    }

    /**
     * Opens the launcher and each activity it starts, and runs the app until a new main screen has
     * shown the catalogue (its loading spinner gone), or for 30 s at most; returns the activity on
     * top (the main screen, or what it opened over itself).
     */
    public static Activity mainScreen() throws Exception {
        final MainActivity before = LVATabUtilities.mainActivity;
        final Activity[] shown = {launch()};
        runUntil(() -> {
            shown[0] = follow(shown[0]);
            return LVATabUtilities.mainActivity != before
                    && LVATabUtilities.mainActivity.findViewById(R.id.mainLoadingSpinner).getVisibility() == View.GONE;
        }, 30000);
        run(300);
        return follow(shown[0]);
    }

    /** Opens each activity that the given one starts, in turn, and returns the last one opened. */
    public static Activity follow(Activity activity) throws Exception {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            activity = open(next).get();
        }
        return activity;
    }

    /** Runs the main looper's due work. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on at once, running what falls due (animations, delayed work). */
    public static void advanceClock(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the app run until the condition holds or the time is out: the app's threads work in real
     * time, and the main looper's clock moves on with it, running the delayed work that falls due.
     */
    public static boolean runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long start = System.currentTimeMillis();
        long ran = 0;
        while (true) {
            long now = System.currentTimeMillis() - start;
            advanceClock(now - ran);
            ran = now;
            if (condition.call()) {
                return true;
            }
            if (ran >= timeoutMillis) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Lets the app run for a while, its clock moving on with real time. */
    public static void run(long millis) throws Exception {
        runUntil(() -> false, millis);
    }

    /** Lays the activity's window out on a 720x1280 screen and draws it, as a frame does; returns the picture. */
    public static Bitmap draw(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The texts of the text views under a view that show on the screen, in drawing order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts, true);
        return texts;
    }

    /** The texts of the text views under a view that show, on the screen or past its edge. */
    public static List<String> allTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts, false);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The main screen's window. */
    public static View screen() {
        return LVATabUtilities.mainActivity.getWindow().getDecorView();
    }

    /** The texts the main screen shows. */
    public static List<String> texts() {
        return texts(screen());
    }

    /** Dialogs are not laid out here: their views count when shown, wherever they are. */
    private static void collect(View view, List<String> texts, boolean onScreen) {
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts, onScreen);
        }
    }

    /** The view under root that shows exactly this text on the screen, or null. */
    public static View find(View root, String text) {
        return find(root, text, true);
    }

    private static View find(View root, String text, boolean onScreen) {
        if (!root.isShown() || onScreen && !root.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text, onScreen);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the text shown under root as a user would: the nearest view holding it that takes taps gets
     * the click, or the list that holds it the item click; then runs what is due.
     */
    public static void tap(View root, String text) {
        tap(find(root, text, true), root, text);
    }

    private static void tap(View view, View root, String text) {
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" in " + texts(root));
        }
        while (!view.isClickable() && !view.hasOnClickListeners()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /**
     * Taps the text under the root that shows at the time, whenever it shows, until the condition holds
     * (a list takes no tap in its first two seconds, and a screen may be built again meanwhile).
     */
    public static boolean tapUntil(final Callable<View> root, final String text, final Callable<Boolean> condition, long timeoutMillis) throws Exception {
        return runUntil(() -> {
            View shown = root.call();
            if (shown != null && find(shown, text) != null) {
                tap(shown, text);
            }
            return condition.call();
        }, timeoutMillis);
    }

    /** The texts of the dialog shown last, or none when it is closed. */
    public static List<String> dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts, false);
        }
        return texts;
    }

    /** Presses the button of the dialog shown last that shows this label, once it shows. */
    public static void answer(String label) throws Exception {
        if (!runUntil(() -> dialog().contains(label), 5000)) {
            throw new AssertionError("No \"" + label + "\" in " + dialog());
        }
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(find(dialog, label, false), dialog, label);
    }

    /** The video details screen shown over the main screen, or null. */
    public static Fragment details() {
        return ((AppCompatActivity) LVATabUtilities.mainActivity).getSupportFragmentManager().findFragmentByTag("DetailsScreen");
    }

    /** Selects the tab of the details screen with this label once it shows (10 s at most), as a tap on it does. */
    public static void detailsTab(final String label) throws Exception {
        boolean selected = runUntil(() -> {
            TabLayout tabs = details() == null || details().getView() == null ? null : (TabLayout) details().getView().findViewById(R.id.tabLayout);
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
                if (label.equalsIgnoreCase(String.valueOf(tabs.getTabAt(i).getTag()))) {
                    tabs.getTabAt(i).select();
                    return true;
                }
            }
            return false;
        }, 10000);
        if (!selected) {
            throw new AssertionError("No tab " + label + " in the details");
        }
        run(700);
    }

    /** A call to the stand-in server's API for the app, as the app makes it; the answer's text. */
    public static String server(String method, String path, String body) throws Exception {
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
