package com.draravio.ftnshub.feature.expert.expertDetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ExpertViewModelFactory(private val mParam: String = "") :
    ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Unchecked cast: every requested class gets an ExpertDetailsViewModel built with mParam.
        return ExpertDetailsViewModel(userId = mParam) as T
    }
}
