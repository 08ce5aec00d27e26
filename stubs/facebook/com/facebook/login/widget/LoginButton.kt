// Stand-in for Facebook Login's button (com.facebook.android:facebook-login): a click signs in with the asked permissions.
package com.facebook.login.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class LoginButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    private var permissions = emptyList<String>()
    private var callback: FacebookCallback<LoginResult>? = null

    init {
        setOnClickListener { LoginManager.getInstance().logIn(permissions, callback) }
    }

    fun setReadPermissions(permissions: List<String>) {
        this.permissions = permissions
    }

    /**
     * callbackManager is ignored here; the real SDK delivers the login result to the callback
     * through it.
     */
    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }
}
