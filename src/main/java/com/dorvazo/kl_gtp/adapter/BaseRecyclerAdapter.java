/*
 * Holds its own copy of the items and serves it to a RecyclerView through the RecyclerView.Adapter
 * callbacks and to a ListView through the ListAdapter ones. Both paths end in bind, which installs
 * the row click listener and then calls the subclass's three-argument onBindViewHolder with the
 * item at that position. refresh and loadMore change the list and then notify both observer
 * mechanisms, so either kind of view redraws.
 */
package com.dorvazo.kl_gtp.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One adapter for RecyclerView and ListView alike: rows are inflated from layoutId and bound through
 * onBindViewHolder(holder, item, position); a tap on a row reaches the OnItemClickListener with its position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<SmartViewHolder> implements ListAdapter {
    private final int mLayoutId;
    /**
     * Filled from a copy of the constructor's collection, so later changes to the caller's
     * collection do not reach the adapter.
     */
    private final List<T> mList;
    /**
     * May be null, and taps are then ignored; the click lambda reads this field at tap time, so a
     * listener set after rows are bound still works.
     */
    private AdapterView.OnItemClickListener mListener;
    /**
     * Holds the ListView observers added through registerDataSetObserver; RecyclerView observers
     * are kept by RecyclerView.Adapter itself, which is why notifyChanged signals both.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public BaseRecyclerAdapter(int layoutId) {
        this(new ArrayList<>(), layoutId, null);
    }

    public BaseRecyclerAdapter(Collection<T> collection, int layoutId, AdapterView.OnItemClickListener listener) {
        mList = new ArrayList<>(collection);
        mLayoutId = layoutId;
        mListener = listener;
    }

    protected abstract void onBindViewHolder(SmartViewHolder holder, T model, int position);

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    public void refresh(Collection<T> collection) {
        mList.clear();
        mList.addAll(collection);
        notifyChanged();
    }

    public void loadMore(Collection<T> collection) {
        mList.addAll(collection);
        notifyChanged();
    }

    public T get(int position) {
        // An index outside the list, such as -1 or any index on an empty list, gives null instead
        // of throwing; getItem delegates here.
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    private void notifyChanged() {
        notifyDataSetChanged();
        mDataSetObservable.notifyChanged();
    }

    // under a ListView the row keeps the position it was bound for; under a RecyclerView the holder knows its own
    private void bind(SmartViewHolder holder, int position, boolean listView, AdapterView<?> parent) {
        holder.itemView.setOnClickListener(v -> {
            // getBindingAdapterPosition gives NO_POSITION while a holder is being removed, and
            // such a tap is dropped.
            int pos = listView ? position : holder.getBindingAdapterPosition();
            if (mListener != null && pos != RecyclerView.NO_POSITION) {
                mListener.onItemClick(parent, v, pos, getItemId(pos));
            }
        });
        // Unlike get, mList.get throws for an index outside the list.
        onBindViewHolder(holder, mList.get(position), position);
    }

    @Override
    public SmartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SmartViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(SmartViewHolder holder, int position) {
        bind(holder, position, false, null);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across refresh or loadMore.
        return position;
    }

    // ListAdapter

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmartViewHolder holder;
        if (convertView == null) {
            // There is only one view type, so 0 is passed and then ignored.
            holder = onCreateViewHolder(parent, 0);
            // The holder is stored as the tag so that a recycled convertView gives back the same
            // holder at the else branch.
            holder.itemView.setTag(holder);
        } else {
            holder = (SmartViewHolder) convertView.getTag();
        }
        // The listener receives the parent only when it is an AdapterView, and null otherwise.
        bind(holder, position, true, parent instanceof AdapterView ? (AdapterView<?>) parent : null);
        return holder.itemView;
    }

    @Override
    public T getItem(int position) {
        return get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isEmpty() {
        return mList.isEmpty();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }
}
