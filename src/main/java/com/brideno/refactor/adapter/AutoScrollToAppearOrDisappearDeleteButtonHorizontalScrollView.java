package com.brideno.refactor.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A row that is swiped sideways to show the delete strip at its end. When the finger lifts, it
 * snaps fully open if more than half the strip shows, otherwise closed.
 */
public class AutoScrollToAppearOrDisappearDeleteButtonHorizontalScrollView extends HorizontalScrollView {
    private int widthHidingView;

    public AutoScrollToAppearOrDisappearDeleteButtonHorizontalScrollView(Context context) {
        super(context);
    }

    public AutoScrollToAppearOrDisappearDeleteButtonHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWidthHidingView(int widthHidingView) {
        this.widthHidingView = widthHidingView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            smoothScrollTo(getScrollX() > widthHidingView / 2 ? widthHidingView : 0, 0);
            return true;
        }
        return handled;
    }
}
