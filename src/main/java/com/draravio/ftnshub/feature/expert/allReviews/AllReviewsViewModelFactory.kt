package com.draravio.ftnshub.feature.expert.allReviews

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AllReviewsViewModelFactory(private val authKey: String?="") : ViewModelProvider.Factory{
    /**
     * Always builds AllReviewsViewModel. Only a null authKey makes it use the stored user's key.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return AllReviewsViewModel(
            authKey = authKey
        ) as T
    }
}
