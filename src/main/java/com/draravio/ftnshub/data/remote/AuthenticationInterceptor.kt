/*
 * Watches every response through the client and, on a 403 whose status message lacks "No files
 * found" (case-insensitive), logs the user out. Logout clears SharedPref sessions, then deletes
 * all local user tables on the io scheduler, and only after that completes does it open
 * LoginActivity on the main thread. The response is returned unchanged, so the caller still sees
 * its 403.
 */
package com.draravio.ftnshub.data.remote

import android.annotation.SuppressLint
import com.draravio.ftnshub.App
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.feature.login.LoginActivity
import com.draravio.ftnshub.utils.log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import okhttp3.Response
import android.content.Intent
import java.net.HttpURLConnection

class AuthenticationInterceptor: Interceptor {

    /**
     * Resolved on the first 403, not when the interceptor is built.
     */
    private val userDatabase  by lazy { UserDatabase.getUserDatabase() }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
            val respMessage = response.message()
            if(!respMessage.contains("No files found", true))
                redirectToLogin()
        }
        return response
    }

    /**
     * The subscription is not kept; a failed delete only logs and leaves the user on the current
     * screen.
     */
    @SuppressLint("CheckResult")
    private fun redirectToLogin() {
        SharedPref.logoutAllPlatforms()

        userDatabase
            .userDao()
            .deleteAllTable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { log("Failed to delete user from database") },
                onComplete = {
                    val intent = Intent(App.application.applicationContext, LoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.application.applicationContext.startActivity(intent)

                }
            )
    }
}
