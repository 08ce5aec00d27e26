/*
 * Backs the profile settings screen: on construction it loads the stored user from the local
 * database, publishes it, and keeps its authorization key for the logout and profile-update
 * network calls made through DataManager. Each call reports its outcome through LiveData fields
 * (progress, text errors, success as string resource ids, a logout flag) that the screen observes.
 * Every Rx subscription is collected in one CompositeDisposable that is disposed when the
 * ViewModel is cleared.
 */
package com.draravio.ftnshub.feature.profile.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class SettingsViewModel(private var dataManager: DataManager? = null) : ViewModel() {

    // RX disposables
    private val disposables by lazy { CompositeDisposable() }

    // Database Instance
    private val userDatabase by lazy { UserDatabase.getUserDatabase().userDao() }

    // Details of the user on the app
    private val _userInfo = MutableLiveData<User>()
    val userInfo: LiveData<User> = _userInfo

    // User profile
    private val _userProfile = MutableLiveData<User>()
    /**
     * Receives the same User object as userInfo, in the same success callback, so observers of
     * either field see identical data.
     */
    val userProfile: LiveData<User> = _userProfile

    //error
    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    // success
    private val _success = MutableLiveData<Int>()
    /**
     * Carries string resource ids rather than text, so observers must resolve them, while error
     * carries ready-made text.
     */
    val success: LiveData<Int> = _success

    // in progress
    private val _inProgress = MutableLiveData<Boolean>()
    val inProgress: LiveData<Boolean> = _inProgress

    // Logout event
    private val _logout = MutableLiveData<Boolean>()
    /**
     * Only ever posted true, and only after the server accepts the logout request.
     */
    val logout: LiveData<Boolean> = _logout

    // Authorization Key, "X" until the user is loaded
    private var authKey = "X"

    // User
    private lateinit var user: User

    /**
     *  Constructor
     */
    init {
        // Replaces any DataManager passed to the constructor, so every instance uses a fresh
        // DataManager(); the !! calls in logoutUser and updateUserProfile rely on this assignment.
        dataManager = DataManager()
        // Runs on construction. authKey and user are set only when this load succeeds, so
        // logoutUser or updateUserProfile before that, or after a failed load, send "X", which the
        // server refuses.
        getUserFromDatabase()
    }

    /**
     *  fetch user information from the database
     */
    private fun getUserFromDatabase() {
        // postValue queues the update to the main thread, so observers see true shortly after this
        // call rather than immediately.
        _inProgress.postValue(true)
        // The query runs on the io scheduler and results arrive on the main thread. On error only
        // the log and the progress reset happen, so userInfo, userProfile and authKey stay unset
        // and user stays uninitialized.
        disposables.add(
                userDatabase.getUser().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = {
                                    log(this, "User Not Found in Database")
                                    _inProgress.postValue(false)
                                },

                                onSuccess = {
                                    // assign the user
                                    user = it
                                    _userInfo.postValue(user!!)
                                    // user authorization key
                                    authKey = user.authorizationKey!!

                                    // User Profile
                                    _userProfile.postValue(it)
                                    _inProgress.postValue(false)
                                }
                        ))

    }

    /**
     *  Logout the user
     */
    fun logoutUser() {
        // Needs authKey from a successful database load, or the server refuses it. Unlike the other
        // calls, this does not touch inProgress.
        disposables.add(
                dataManager!!.logout(authKey)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = {
                                    _error.postValue("Failed to logout.")
                                },

                                onSuccess = {
                                    _logout.postValue(true)
                                }
                        ))
    }

    /**
     *  Update User Profile
     */
    fun updateUserProfile(
            bio: String,
            mobileNum: String,
            fullname: String,
            email: String,
            ProgramPriceJson: String = "X",
            NutritionPriceJson: String = "X",
            height: String = "X",
            weight: String = "X",
            age: String = "X",
            daily_activity: String = "X",
            imageUrl: String
    ) {

        // Stays true until one of the two callbacks below posts false.
        _inProgress.postValue(true)
        // Optional fields left at their default are sent as the literal "X". A Moshi encoding or
        // data exception is treated as a successful update and posts updated_successfully; any
        // other error is turned into text by getErrorMessageRetrofit.
        disposables.add(
                dataManager!!.updateUserProfile(
                        authKey,
                        bio,
                        mobileNum,
                        fullname,
                        email,
                        ProgramPriceJson,
                        NutritionPriceJson,
                        height,
                        weight,
                        age,
                        daily_activity,
                        imageUrl
                ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = {
                                    when (it) {
                                        is JsonEncodingException, is JsonDataException ->
                                            _success.postValue(R.string.updated_successfully)
                                        else -> _error.postValue(getErrorMessageRetrofit(it))
                                    }
                                    _inProgress.postValue(false)
                                },

                                onSuccess = {
                                    _inProgress.postValue(false)
                                    if (it.contains("\"code\":200")) {
                                        // Success is decided by finding the exact substring
                                        // "code":200 in the raw reply, so a body written as
                                        // "code": 200, with a space, falls to the error branch.
                                        // This path posts a different string id than the Moshi
                                        // exception path.
                                        _success.postValue(R.string.user_profile_settings_str)
                                    } else {
                                        // Plain text is posted here, not a resource id, so it goes
                                        // to error rather than success.
                                        _error.postValue("Failed to update profile")
                                    }
                                }
                        ))
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels any pending database or network call, so no callback posts to LiveData
        // after the ViewModel is cleared.
        disposables.dispose()
    }
}
