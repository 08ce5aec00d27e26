/*
 * Drives the login screen by checking connectivity, running email or social login requests on an
 * IO thread and reporting results to the UI through LiveData. A successful login writes the
 * returned user to the local database and to SharedPref. signInStatus becomes true only when that
 * database insert completes. A social login whose status marks the account as unregistered fires a
 * one-shot sign-up event instead. Every subscription goes into one CompositeDisposable, which is
 * disposed in onCleared.
 */
package com.draravio.ftnshub.feature.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.AuthResponseBody
import com.draravio.ftnshub.data.models.BundleUser
import com.draravio.ftnshub.data.remote.instagram.InstagramService
import com.draravio.ftnshub.data.remote.login.LoginService
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.utils.NetworkUtil
import com.draravio.ftnshub.utils.SingleLiveEvent
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class LoginViewModel(private val appContext: Application) : AndroidViewModel(appContext) {

    /**
     * Compared with the status of a social login response; a match means the account has no
     * registration yet.
     */
    private val NOT_REGISTERED = "0"

    private val loginService: LoginService by lazy { LoginService() }
    private val instagramService:InstagramService by lazy { InstagramService() }
    private val userDatabase: UserDatabase by lazy { UserDatabase.userDatabase }
    /**
     * Also receives the nested insert subscriptions from saveUserToDatabase, so clearing the
     * ViewModel cancels those too.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    private val loading: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    private val signInErrorLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    private val hasSignedIn: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    // One-shot, so a recreated screen is not sent to another social login or to sign-up again.
    private val signedInWithInstagram: MutableLiveData<BundleUser> by lazy { SingleLiveEvent<BundleUser>() }
    private val goToSignupScreen: MutableLiveData<Boolean> by lazy { SingleLiveEvent<Boolean>() }


    val loadingStatus: LiveData<Boolean> get() = loading
    val signInStatus: LiveData<Boolean> get() = hasSignedIn
    val signInError: LiveData<String> get() = signInErrorLiveData
    val signInWithInstagram: LiveData<BundleUser> get() = signedInWithInstagram
    val signupScreen: LiveData<Boolean> get() = goToSignupScreen

    /**
     * A success here does not set signInStatus directly; that waits for the database insert
     * started in onSuccess.
     */
    fun loginWithEmail(email: String, password: String, deviceToken: String) {

        // Offline, no request is made and loading is never switched on, so only the error text
        // changes.
        if (!NetworkUtil.isNetworkConnected(appContext)) {
            signInErrorLiveData.value = appContext.getString(R.string.error_no_internet_connection)
            return
        }

        loading.value = true

        val single = loginService
                .loginWithEmail(email, password, deviceToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // Both callbacks run on the main thread because of observeOn, which is why they can assign
        // .value directly.
        disposables.add(single.subscribeBy(
                onError = {
                    loading.value = false
                    hasSignedIn.value = false
                    signInErrorLiveData.value = getErrorMessageRetrofit(it)
                },
                onSuccess = {
                    loading.value = false
                    disposables.add(saveUserToDatabase(it.body))
                    SharedPref.saveSignedUpUser(it.body)
                }
        ))

    }

    fun loginSocial(deviceToken: String,  socialType: String, socialId: String) {

        if (!NetworkUtil.isNetworkConnected(appContext)) {
            signInErrorLiveData.value = appContext.getString(R.string.error_no_internet_connection)
            return
        }

        loading.value = true

        val single = loginService
                .loginWithSocial(deviceToken,socialType, socialId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        disposables.add(single.subscribeBy(
                onError = {
                    loading.value = false
                    hasSignedIn.value = false
                    signInErrorLiveData.value = getErrorMessageRetrofit(it)
                },
                onSuccess = {
                    loading.value = false
                    if (it?.body?.status == NOT_REGISTERED) {
                        // Neither the user nor the sign-in flag is touched on this path; the
                        // screen just receives the sign-up event.
                        goToSignupScreen.postValue(true)
                    } else {
                        disposables.add(saveUserToDatabase(it.body))
                        SharedPref.saveSignedUpUser(it.body)
                    }
                }
        ))
    }


    /**
     * Unlike the login calls, this neither checks the network nor toggles loading. Both outcomes
     * set hasSignedIn to false, and success also emits a BundleUser built from the Instagram
     * profile.
     */
    fun getInstagramUser(token: String) {
        val single = instagramService.getInstagramUser(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        disposables.add(single.subscribeBy(
                onError = {
                    hasSignedIn.value = false
                    signInErrorLiveData.value = getErrorMessageRetrofit(it)
                },
                onSuccess = {
                    hasSignedIn.value = false
                    val user = it.data
                    with(user) {
                        // The third argument is null, and the social type comes from
                        // LoginActivity's Instagram constant.
                        val bundleUser = BundleUser(id, username, null, profile_picture, LoginActivity.SOCIAL_TYPE_INSTAGRAM)
                        signedInWithInstagram.value = bundleUser
                    }
                }
        ))
    }

    /**
     * Returns the insert subscription so callers can track it. On completion it flips hasSignedIn
     * to true on the main thread. On failure it only logs, so signInStatus stays unset.
     */
    private fun saveUserToDatabase(user: AuthResponseBody): Disposable {
        return userDatabase.userDao()
                .insertUser(user.mapToDatabaseUser())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { log(this, "saving user Error") },
                        onComplete = { hasSignedIn.value = true }
                )
    }


    /**
     * Disposing first stops pending requests and inserts from writing to LiveData after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }


}
