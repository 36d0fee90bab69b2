/*
 * An items adapter whose flat item list is split into consecutive groups, each with its own title
 * view.
 */
package com.callarel.thermcore.app.ui.view;

import android.view.View;
import android.view.ViewGroup;

public interface GroupItemsAdapter extends ItemsAdapter {

    int getGroupCount();
    int getGroupSize(int groupIndex);
    View getGroupTitleView(int groupIndex, View convertView, ViewGroup parent);

}
