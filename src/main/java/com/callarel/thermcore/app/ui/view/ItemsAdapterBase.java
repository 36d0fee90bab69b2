package com.callarel.thermcore.app.ui.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ItemsObservers of an adapter and tells them of changes.
 */
public abstract class ItemsAdapterBase implements ItemsAdapter {

    private final List<ItemsObserver> mObservers = new ArrayList<>();

    /**
     * Number of the latest change, passed to the observers as the resolution.
     */
    private int mResolution = 0;

    @Override
    public void addObserver(ItemsObserver observer) {
        if (!mObservers.contains(observer))
            mObservers.add(observer);
    }

    @Override
    public void removeObserver(ItemsObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Tells every observer that the items changed. Observers may add or remove observers meanwhile.
     */
    public void notifyItemsChanged() {
        ++mResolution;
        for (ItemsObserver observer : new ArrayList<>(mObservers)) {
            observer.onItemsChanged(mResolution);
        }
    }
}
