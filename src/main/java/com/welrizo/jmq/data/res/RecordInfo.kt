/*
 * Holds one record's timestamp, plan id, plan name and duration (dutation), and reports the
 * adapter's content type so it renders as a child row under a HistoryItem.
 */
package com.welrizo.jmq.data.res

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.welrizo.jmq.adpters.HistoryAdapter

data class RecordInfo(
        var timestamp: Int,
        var plan_id:Int,
        var plan_name:String,
        var dutation:Int
) : MultiItemEntity {

    /**
     * Separates record rows from HistoryItem groups.
     */
    override fun getItemType(): Int {
        return HistoryAdapter.TYPE_LEVEL_CONTENT
    }
}
