// Stand-in for Facebook Login's manager (com.facebook.android:facebook-login): signs in FacebookAccount.current.
package com.facebook.login

import com.facebook.AccessToken
import com.facebook.FacebookAccount
import com.facebook.FacebookCallback

class LoginManager private constructor() {
    internal fun logIn(permissions: List<String>, callback: FacebookCallback<LoginResult>?) {
        val account = FacebookAccount.current
        if (account == null) {
            callback?.onCancel()
            return
        }
        callback?.onSuccess(LoginResult(AccessToken(account, permissions)))
    }

    /** No token is kept here, so there is nothing to forget. */
    fun logOut() {}

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

class LoginResult internal constructor(val accessToken: AccessToken)
