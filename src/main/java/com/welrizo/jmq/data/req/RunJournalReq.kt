package com.welrizo.jmq.data.req

/**
 * Journal of a running lesson: each entry has its time, the total seconds so far and the speed level.
 */
class RunJournalReq(var start_timestamp: Int) {
    var journals: List<JournalsBean> = ArrayList()

    class JournalsBean(var timestamp: Int, var total_time: Int, var speed_level: Int)
}
