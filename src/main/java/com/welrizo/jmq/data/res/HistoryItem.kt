/*
 * Groups RecordInfo children under one timestamp as an expandable header row, reporting the
 * adapter's title type so it renders apart from record rows.
 */
package com.welrizo.jmq.data.res

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.welrizo.jmq.adpters.HistoryAdapter

data class HistoryItem(
        var timeStamp : Int,
) : AbstractExpandableItem<RecordInfo>(), MultiItemEntity {

    /**
     * Must stay distinct from RecordInfo's type.
     */
    override fun getItemType(): Int {
        return HistoryAdapter.TYPE_LEVEL_TITLE
    }

    /**
     * Every group reports the same depth, 1.
     */
    override fun getLevel(): Int {
        return 1
    }
}
