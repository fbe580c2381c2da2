// What the account tests look up on screen: the page on top, the tiles that show a lock, the text fields.
package com.brideno.account;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.brideno.core.LVAFragment;
import com.brideno.core.R;
import com.brideno.host.Device;
import com.brideno.host.OnDevice;
import com.brideno.refactor.navigator.FullScreenNavigator;

import java.util.ArrayList;
import java.util.List;

public abstract class AppSession extends OnDevice {

    /** The screen on top: the full-screen page opened last, else the activity's window. */
    static View top(Activity activity) {
        LVAFragment page = FullScreenNavigator.getCurrentFragment();
        return page != null && page.getView() != null ? page.getView() : activity.getWindow().getDecorView();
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
