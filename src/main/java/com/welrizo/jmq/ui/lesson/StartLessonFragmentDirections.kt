/*
 * Builds the navigation action from the start-lesson destination to the finish-lesson destination,
 * carrying no arguments.
 */
package com.welrizo.jmq.ui.lesson

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.welrizo.jmq.R

class StartLessonFragmentDirections private constructor() {
  companion object {
    fun actionStartLessonToFinishLesson(): NavDirections =
        ActionOnlyNavDirections(R.id.action_start_lesson_to_finish_lesson)
  }
}
