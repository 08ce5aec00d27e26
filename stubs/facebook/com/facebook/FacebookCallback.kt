// Stand-in for Facebook SDK's callback types (com.facebook.android:facebook-core): a sign-in's outcome.
package com.facebook

import android.content.Intent

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT?)
    fun onCancel()
    fun onError(error: FacebookException?)
}

class FacebookException(message: String?) : RuntimeException(message)

class CallbackManager private constructor() {
    /** The stand-in signs in without opening an activity, so no activity result is Facebook's. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false

    object Factory {
        @JvmStatic
        fun create() = CallbackManager()
    }
}
