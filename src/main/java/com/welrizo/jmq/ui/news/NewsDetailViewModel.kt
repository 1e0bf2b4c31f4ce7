/*
 * Declares an empty view model that NewsDetailFragment fetches through ViewModelProviders.
 */
package com.welrizo.jmq.ui.news

import androidx.lifecycle.ViewModel

class NewsDetailViewModel : ViewModel() {
}
