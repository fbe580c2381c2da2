// What the account tests share: a device per test, with the process state the app keeps in static
// fields set back as a new process has it, and the lookups the tests make on screen.
package com.brideno.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.features.BasePurchaseFragment;
import com.brideno.core.purchase_screen.FullScreenPurchaseScreen;
import com.brideno.host.Device;
import com.brideno.masterproject.LoginScreen;
import com.brideno.masterproject.OnBoardingActivity;
import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppSession {

    @Before
    public void boot() throws Exception {
        LVATabUtilities.mainActivity = null;
        LVATabUtilities.iabHelper = null;
        LVATabUtilities.userEmailAddress = "";
        LVATabUtilities.userName = "";
        LVATabUtilities.userPassword = "";
        LVATabUtilities.productBeingPurchased = "";
        LoginScreen.isEmailLoggedIn = false;
        OnBoardingActivity.isFirstLoad = true;
        OnBoardingActivity.isEmailMatch = false;
        FullScreenPurchaseScreen.itemToPurchase = null;
        BasePurchaseFragment.isShow = false;
        Utilities.resetStaticVariable();
        Device.boot();
    }

    @After
    public void shutDown() {
        Device.shutDown();
    }

    static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The texts of the dialog shown last, or none when it is closed. */
    static List<String> dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : Device.texts(dialog.getWindow().getDecorView());
    }

    static List<String> screen(Activity activity) {
        return Device.texts(activity.getWindow().getDecorView());
    }

    /** The screen on top: the full-screen page opened last, else the activity's window. */
    static View top(Activity activity) {
        LVAFragment page = FullScreenNavigator.getCurrentFragment();
        return page != null && page.getView() != null ? page.getView() : activity.getWindow().getDecorView();
    }

    /** Taps the shown view with this text under root, or the view above it that takes the tap. */
    static View tap(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("Nothing to tap shows \"" + text + "\" in " + Device.texts(root));
        }
        view.performClick();
        Device.idle();
        return view;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the main looper's clock run on, so that animations and delayed work finish. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the app, its clock and its network threads until the condition holds (10 s at most). */
    static boolean until(Callable<Boolean> condition) throws Exception {
        return Device.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        }, 10000);
    }

    /** The titles of the tiles under root that show a lock. */
    static List<String> locked(View root) {
        List<String> titles = new ArrayList<>();
        collectLocked(root, titles);
        return titles;
    }

    private static void collectLocked(View view, List<String> titles) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == R.id.symbolLock || view.getId() == R.id.symbol_lock || view.getId() == R.id.layout_symbol_lock) {
            View tile = view;
            while (tile.getParent() instanceof ViewGroup && !(tile.getParent() instanceof RecyclerView || tile.getParent() instanceof AdapterView)) {
                tile = (View) tile.getParent();
            }
            titles.add(Device.texts(tile).isEmpty() ? "" : Device.texts(tile).get(0));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectLocked(((ViewGroup) view).getChildAt(i), titles);
        }
    }

    /** The shown text fields under a view, in screen order. */
    static List<EditText> fields(View view) {
        List<EditText> fields = new ArrayList<>();
        if (view instanceof EditText && view.isShown()) {
            fields.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            fields.addAll(fields(((ViewGroup) view).getChildAt(i)));
        }
        return fields;
    }
}
