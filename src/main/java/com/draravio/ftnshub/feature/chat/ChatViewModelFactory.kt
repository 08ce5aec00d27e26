package com.draravio.ftnshub.feature.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ChatViewModelFactory(private val otherUserId: String? = null) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored; this always builds a ChatViewModel for otherUserId.
        return ChatViewModel(otherUserId = otherUserId) as T
    }
    
}
