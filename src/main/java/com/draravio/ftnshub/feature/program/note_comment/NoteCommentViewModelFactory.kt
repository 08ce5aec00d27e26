package com.draravio.ftnshub.feature.program.note_comment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class NoteCommentViewModelFactory( private val secondUserId: String? = "") : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A null secondUserId throws here. modelClass is ignored, so this always builds
        // NoteCommentViewModel.
        return NoteCommentViewModel(secondUserId = secondUserId!!)as T
    }
}
