package com.brideno.core.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.List;

/**
 * A RecyclerView adapter over a list: each holder binds its item, then sets up its events.
 */
public abstract class BaseAdapter<T, BH extends BaseHolder> extends RecyclerView.Adapter<BH> {

    protected LayoutInflater inflater;
    protected List<T> dataSource;

    public BaseAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setDataSource(List<T> dataSource) {
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    public List<T> getDataSource() {
        return dataSource;
    }

    /**
     * Adapters whose rows take a padding override this.
     */
    public void setPadding(int padding) {
    }

    @Override
    public int getItemCount() {
        return dataSource == null ? 0 : dataSource.size();
    }

    @Override
    public void onBindViewHolder(BH holder, int position) {
        holder.bind(dataSource.get(position), position);
        holder.event();
    }
}
