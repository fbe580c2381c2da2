/*
 * Adds a section-header row type to the tab item adapter. Rows whose TabItem type is
 * "sectionHeader" report SECTION_HEADER_TYPE and get a SectionHeaderHolder that shares the
 * adapter's handler. Every other view type is built by the subclass through
 * onCreateViewHolderInsideChild.
 */
package com.brideno.refactor.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseHolder;
import com.brideno.refactor.viewHolder.SectionHeaderHolder;

public abstract class BaseTabItemCollectionOrVideoAdapter extends BaseCollectionOrVideoAdapter<TabItem, BaseHolder<TabItem>> {

    /**
     * Must differ from every type the base adapter or a subclass returns, or those rows would get
     * section-header holders.
     */
    private static final int SECTION_HEADER_TYPE = 10001;

    public BaseTabItemCollectionOrVideoAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth) {
        super(inflater, tab, roundButtonWidth);
    }

    @Override
    public int getItemViewType(int position) {
        TabItem tabItem = dataSource.get(position);
        if (tabItem.getType().equals("sectionHeader")) {
            return SECTION_HEADER_TYPE;
        } else {
            return super.getItemViewType(position);
        }
    }


    @Override
    public final BaseHolder<TabItem> onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == SECTION_HEADER_TYPE) {
            return new SectionHeaderHolder(inflater.inflate(R.layout.item_section_header, parent, false),
                    setUpTabItem, "Videos (Large Thumbnails No Button)");
        }
        return onCreateViewHolderInsideChild(parent, viewType);
    }

    public abstract BaseHolder<TabItem> onCreateViewHolderInsideChild(ViewGroup parent, int viewType);
}
