/*
 * Callbacks an observer receives when an adapter's items change, move or are modified.
 */
package com.callarel.thermcore.app.ui.view;

public interface ItemsObserver {
    void onItemsChanged(int resolution);
    void onItemsMoved(int resolution, int srcBegin, int dstBegin);
    void onItemsModified(int resolution, int begin);
}
