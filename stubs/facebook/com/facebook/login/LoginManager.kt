// Stand-in for Facebook Login's manager (com.facebook.android:facebook-login): signs in FacebookAccount.current and keeps its token.
package com.facebook.login

import com.facebook.AccessToken
import com.facebook.FacebookAccount
import com.facebook.FacebookCallback

class LoginManager private constructor() {
    @Volatile
    internal var accessToken: AccessToken? = null

    internal fun logIn(permissions: List<String>, callback: FacebookCallback<LoginResult>?) {
        val account = FacebookAccount.current
        if (account == null) {
            callback?.onCancel()
            return
        }
        val token = AccessToken(account, permissions)
        accessToken = token
        callback?.onSuccess(LoginResult(token))
    }

    fun logOut() {
        accessToken = null
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

class LoginResult internal constructor(val accessToken: AccessToken)
