/*
 * Builds the navigation action from the lesson detail destination to the start-lesson destination,
 * carrying no arguments.
 */
package com.welrizo.jmq.ui.lesson

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.welrizo.jmq.R

class LessonDetailFragmentDirections private constructor() {
  companion object {
    fun actionLessonDetailToStartLesson(): NavDirections =
        ActionOnlyNavDirections(R.id.action_lesson_detail_to_start_lesson)
  }
}
