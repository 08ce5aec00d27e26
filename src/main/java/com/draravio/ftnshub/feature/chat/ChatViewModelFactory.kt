package com.draravio.ftnshub.feature.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ChatViewModelFactory(private val mParam: String? = null) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored; this always builds a ChatViewModel for mParam.
        return ChatViewModel(otherUserId = mParam) as T
    }
    
}
