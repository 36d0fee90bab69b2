package com.callarel.thermcore.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * A HatGridView backed by a data list. Handles items click events.
 *
 * @param <T> type of GridView object
 */
public abstract class CustomHatGridView<T> extends HatGridView implements HatGridView.OnItemClickListener {

    protected List<T> mDataList = new LinkedList<>();

    public CustomHatGridView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setNumColumns(1);
        setBackgroundColor(Color.TRANSPARENT);
        // The adapter reads mDataList on every call, so a list swapped in by setDataList needs
        // only a notify, not a new adapter.
        setAdapter(new GridAdapter() {

            @Override
            public View getItemView(int position, View convertView, ViewGroup parent) {
                return CustomHatGridView.this.getItemView(convertView, parent, getItem(position),
                        position);
            }

            @Override
            public int getItemCount() {
                return mDataList.size();
            }

            @Override
            public T getItem(int index) {
                return mDataList.get(index);
            }

            @Override
            public View getEmptyView(View convertView, ViewGroup parent) {
                return CustomHatGridView.this.getEmptyView(convertView, parent);
            }

            @Override
            public void notifyItemsChanged() {
                super.notifyItemsChanged();
            }

        });
        // The grid is its own click listener. A click passes the item at that position to
        // onListItemClick.
        this.setOnItemClickListener(this);
    }

    public CustomHatGridView(Context context) {
        this(context, null);
    }

    @Override
    public void onItemClick(HatGridView parent, View view, int position) {
        // Unchecked cast. It relies on the adapter set in the constructor, whose items come from
        // mDataList.
        onListItemClick((T)getAdapter().getItem(position));
    }

    /**
     * Return item view for showing. Subclass should override this method.
     *
     * @param convertView the old view to reuse, if possible.
     * @param parent the parent that this view will eventually be attached to
     * @param data data of view
     * @param position position of view
     * @return item view.
     */
    protected abstract View getItemView(View convertView, ViewGroup parent, T data, int position);

    /**
     * Return empty view for showing when item count is 0. Subclass can override this method.
     *
     * @param convertView the old view to reuse
     * @param parent the parent that this view will eventually be attached to
     * @return empty view
     */
    protected View getEmptyView(View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Handles item click event.
     *
     * @param data data object
     */
    protected abstract void onListItemClick(T data);


    /**
     * Set data list for GridView.
     */
    public void setDataList(List<T> dataList) {
        // Null is ignored, so mDataList stays non-null. The given list is kept as is, so outside
        // changes to it show after the next refresh.
        if (dataList == null) {
            return;
        }
        mDataList = dataList;
        ((GridAdapter)this.getAdapter()).notifyItemsChanged();
    }

    /**
     * Get item count.
     */
    protected int getDataCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Remove data and refresh grid view.
     */
    public void refreshByRemove(T data) {
        // Removes the first item equal to data. The grid refreshes even when nothing matched.
        if (mDataList.contains(data)) {
            mDataList.remove(data);
        }
        ((GridAdapter)this.getAdapter()).notifyItemsChanged();

    }

    /**
     * Returns the position of the data in the list.
     */
    protected int indexOfItem(T t) {
      return mDataList.indexOf(t);
    }

    /**
     * @return the item corresponds to position
     */
    protected T getItem(final int position) {
        // Position -1 and positions at or past the end give null instead of throwing.
        if (mDataList == null || mDataList.isEmpty() || position == -1 || position >= mDataList
                .size()) {
            return null;
        }
        return mDataList.get(position);
    }

    /**
     * Add new data to gridView, only if the data is not exist.
     */
    public void addData(T data) {
        if (mDataList == null) {
            mDataList = new LinkedList<>();
        }
        // An equal item already in the list is skipped without a refresh.
        if (mDataList.contains(data)) {
            return;
        }
        mDataList.add(mDataList.size(), data);
        ((GridAdapter)this.getAdapter()).notifyItemsChanged();
    }

    /**
     * Clears the data list without refreshing the view.
     */
    public void resetData() {
        // Clears the list in place, so a list passed to setDataList is emptied too. No refresh is
        // sent.
        if (mDataList == null) {
            return;
        }
        mDataList.clear();
    }
}
