package com.welrizo.jmq.data.res

/**
 * category.json: the lesson groups of the home tab.
 */
data class LessonListBean(var category: List<LessonListGroupBean>)
