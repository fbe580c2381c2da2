/*
 * A RecyclerView view holder whose image-view, bind and event hooks do nothing until a subclass
 * overrides them.
 */
package com.brideno.core.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseHolder<V> extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public View getImageView() {
        return null;
    }

    public void bind(V item, int i) {
    }

    public void event() {
    }
}
