/*
 * Contract for a data source that supplies an item count, items, item views and an empty view, and
 * accepts ItemsObserver registrations.
 */
package com.callarel.thermcore.app.ui.view;

import android.view.View;
import android.view.ViewGroup;

public interface ItemsAdapter {

    int getItemCount();

    Object getItem(int position);

    View getItemView(int position, View convertView, ViewGroup parent);

    View getEmptyView(View convertView, ViewGroup parent);

    void addObserver(ItemsObserver observer);

    void removeObserver(ItemsObserver observer);
}
