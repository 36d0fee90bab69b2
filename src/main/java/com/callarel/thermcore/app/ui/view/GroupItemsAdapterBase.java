/*
 * Converts between flat item positions and group-and-offset pairs by walking the group sizes in
 * order.
 */
package com.callarel.thermcore.app.ui.view;

public abstract class GroupItemsAdapterBase extends ItemsAdapterBase implements GroupItemsAdapter {
    /**
     * Example: with group sizes 3 and 2, position 4 skips group 0 (4 - 3 = 1) and stops in group
     * 1, giving {1, 1}; a position past the total returns a group equal to getGroupCount().
     */
    public final int[] getGroupPosition(int position) {
        int count = getGroupCount();

        int group = 0;
        for (; group < count; ++group) {
            int size = getGroupSize(group);
            if (position < size)
                break;
            position -= size;
        }

        return new int[] { group, position };
    }

    public final int getItemIndex(int group, int position) {
        for (int i = 0; i <= group-1; ++i) {
            position += getGroupSize(i);
        }

        return position;
    }
}
