package com.welrizo.jmq.data.res

import com.chad.library.adapter.base.entity.MultiItemEntity

data class RecordInfo(
        var timestamp: Int,
        var plan_id:Int,
        var plan_name:String,
        var dutation:Int
) : MultiItemEntity {

    /**
     * Type 1 separates record rows from HistoryItem groups, which use 0.
     */
    override fun getItemType(): Int {
        return 1
    }
}
