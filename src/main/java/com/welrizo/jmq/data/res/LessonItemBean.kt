/*
 * Holds one lesson's name, level, duration, cover image and id.
 */
package com.welrizo.jmq.data.res

data class LessonItemBean (
    var name:String,
    var level:String,
    var duration:Int,
    var cover_img:String,
    var id:Int
)
