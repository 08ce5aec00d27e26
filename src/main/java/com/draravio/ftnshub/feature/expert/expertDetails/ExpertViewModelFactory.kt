package com.draravio.ftnshub.feature.expert.expertDetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ExpertViewModelFactory(private val expertId: String = "") :
    ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Unchecked cast: every requested class gets an ExpertDetailsViewModel built with expertId.
        return ExpertDetailsViewModel(userId = expertId) as T
    }
}
