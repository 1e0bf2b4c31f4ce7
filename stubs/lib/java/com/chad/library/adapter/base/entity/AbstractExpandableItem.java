// Stand-in for BRVAH's AbstractExpandableItem: a group row holding sub items.
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<T> {

    /**
     * Empty from the start here, while BRVAH's list stays null until addSubItem.
     */
    private final List<T> mSubItems = new ArrayList<>();
    private boolean mExpanded;

    public abstract int getLevel();

    public void addSubItem(T subItem) {
        mSubItems.add(subItem);
    }

    public List<T> getSubItems() {
        return mSubItems;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }
}
