/*
 * A ViewPager subclass whose constructors use reflection to write 5 into ViewPager's private
 * DEFAULT_OFFSCREEN_PAGES field.
 */
package com.brideno.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;

import java.lang.reflect.Field;

public class LVAViewPager extends ViewPager{ 
	
	// ViewPager's default offscreen page count, reached via reflection
	public static final Field OVERRIDE_DEFAULT_OFFSCREEN_PAGES;
	
	static {
        Field field = null;
        try {
            // getDeclaredField finds private fields declared on ViewPager itself, and
            // setAccessible lets the constructors write to it.
            field = ViewPager.class.getDeclaredField("DEFAULT_OFFSCREEN_PAGES");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e("BRIDENO", "Error getting mChildFragmentManager field", e);
        }

        // Resolved once when the class loads. It stays null if the field isn't found, and the
        // constructors then skip the write.
        OVERRIDE_DEFAULT_OFFSCREEN_PAGES = field;
    }

    public LVAViewPager(Context context) {
        super(context);
        try { 
        	if (OVERRIDE_DEFAULT_OFFSCREEN_PAGES != null) {
        		// Any failure during the write is only logged, so the pager is still created with
        		// its normal behaviour.
        		OVERRIDE_DEFAULT_OFFSCREEN_PAGES.set(this, 5);
        	}
        } catch (Exception e) {
        	Log.d("BRIDENO","Error setting OVERRIDE_DEFAULT_OFFSCREEN_PAGES field",e);
        }
    }

    /**
     * This two-argument constructor is the one the layout inflater uses when the view is declared
     * in XML. It performs the same write.
     */
    public LVAViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try { 
        	if (OVERRIDE_DEFAULT_OFFSCREEN_PAGES != null) {
        		OVERRIDE_DEFAULT_OFFSCREEN_PAGES.set(this, 5);
        	}
        } catch (Exception e) {
        	Log.d("BRIDENO","Error setting OVERRIDE_DEFAULT_OFFSCREEN_PAGES field",e);
        }
    }
}
