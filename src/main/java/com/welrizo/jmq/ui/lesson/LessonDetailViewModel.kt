/*
 * Empty view model for the lesson detail screen; it holds no state.
 */
package com.welrizo.jmq.ui.lesson

import androidx.lifecycle.ViewModel

class LessonDetailViewModel : ViewModel()
