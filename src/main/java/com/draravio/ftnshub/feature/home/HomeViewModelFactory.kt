/*
 * Builds a HomeViewModel for the given post id, whatever view model class is requested.
 */
package com.draravio.ftnshub.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class HomeViewModelFactory(private val postId: String? = "") : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return HomeViewModel(postId = postId) as T
    }
}
