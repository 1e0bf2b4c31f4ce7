/*
 * Names a lesson group by id and holds its LessonItemBean entries.
 */
package com.welrizo.jmq.data.res

data class LessonListGroupBean (
    var name:String,
    var id:Int,
    var lessons:List<LessonItemBean>
)
