/*
 * Holds one news entry's paper id, title, content, link and author.
 */
package com.welrizo.jmq.data.res

data class FindNewsListBean (
        var paper_id:String,
        var title:String,
        var content:String,
        var url:String,
        var author:String
)
