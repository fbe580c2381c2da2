/*
 * Base fragment: it keeps its instance across configuration changes, hides the soft keyboard on
 * create and, on detach, resets the support Fragment's private mChildFragmentManager field through
 * reflection. The field is looked up once in a static initializer. Subclasses override
 * onBackPressed, getTabId and isShowLoginScreen, whose defaults report nothing handled, an empty
 * tab id and no login screen.
 */
package com.brideno.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.lang.reflect.Field;

public class LVAFragment extends Fragment {

    public static final Field sChildFragmentManagerField;
    protected boolean isParent = false;

    static {
        Field f = null;
        try {
            // Looked up by its private name; if it is not found, the shared field stays null and
            // onDetach skips the reset.
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.d("BRIDENO", "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("BRIDENO", "LVAFragment onDetach");

        if (sChildFragmentManagerField != null) {
            try {
                // Writes null into this instance's private child-manager field; any failure is
                // only logged, so detaching always completes.
                sChildFragmentManagerField.set(this, null);

            } catch (Exception e) {
                Log.d("BRIDENO", "Error setting mChildFragmentManager field", e);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps field values such as a subclass's WebView across
        // configuration changes, and onDestroy then runs only on final removal.
        setRetainInstance(true);
        // Dismiss the soft keyboard when a fragment is created
        try{
            LVATabUtilities.hideKeyboard();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setParent(boolean parent) {
        isParent = parent;
    }

    public boolean isParent() {
        return isParent;
    }

    public String getTabId(){
        return "";
    }

    public boolean isShowLoginScreen() {
        return false;
    }

    /**
     * @return True if backPressed is handled  in some way
     */
    public boolean onBackPressed() {
        // False by default: the caller should do its own back handling unless a subclass returns
        // true.
        return false;
    }
}
