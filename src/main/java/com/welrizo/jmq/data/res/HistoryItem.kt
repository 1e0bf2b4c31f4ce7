package com.welrizo.jmq.data.res

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Expandable group holding RecordInfo entries as its children.
 */
data class HistoryItem(
        var timeStamp : Int,
) : AbstractExpandableItem<RecordInfo>(), MultiItemEntity {

    /**
     * Type 0 must stay distinct from RecordInfo's type 1.
     */
    override fun getItemType(): Int {
        return 0
    }

    override fun getLevel(): Int {
        return 1
    }
}
