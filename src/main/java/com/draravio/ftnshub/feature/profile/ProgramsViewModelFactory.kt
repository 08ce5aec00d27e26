/*
 * Returns a ProgramsViewModel for any requested class, passing null as its first argument and the
 * optional planType as its second.
 */
package com.draravio.ftnshub.feature.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.draravio.ftnshub.feature.profile.programs.ProgramsViewModel

@Suppress("UNCHECKED_CAST")
class ProgramsViewModelFactory(private val planType: String? = null) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ProgramsViewModel(null,planType) as T
    }
}
