/*
 * Builds a ProgramDetailsViewModel from the constructor's file id, user flag and forced user type,
 * no matter which class is requested.
 */
package com.draravio.ftnshub.feature.program.plan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ProgramDetailsViewModelFactory(
    private val fileId: String = "",
    private val hasUser: Boolean = true,
    private val forcedUserType: String = ""
) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        val viewModel = ProgramDetailsViewModel(
            fileId = fileId,
            hasUser = hasUser,
            forcedUserType = forcedUserType
        )
        // The cast is unchecked, so modelClass is never compared with the built type.
        return viewModel as T
    }
}
