package com.brideno.helper;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space around each item of a list or grid, in pixels. In a grid of more than one column the
 * outer edges keep left and right, and the gaps between columns are shared so all are equal.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int columns;

    public DividerItemDecoration(int left, int top, int right, int bottom, int columns) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (columns > 1 && view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            if (params.getSpanSize() < columns) {
                int column = params.getSpanIndex();
                outRect.set(left - column * left / columns, top, (column + 1) * right / columns, bottom);
                return;
            }
        }
        outRect.set(left, top, right, bottom);
    }
}
