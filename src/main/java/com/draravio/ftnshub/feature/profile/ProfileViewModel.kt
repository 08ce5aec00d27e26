/*
 * Loads the stored user when the view model is created, then fetches that user's expert profile
 * from the remote service and writes the returned fields back into the local user record. Control
 * runs getUserFromDatabase, then getUserProfile, then updateDB, each step starting only from the
 * previous step's success callback. Every call runs on the io scheduler and delivers its results
 * on the main thread. Every subscription goes into one CompositeDisposable, which onCleared
 * disposes. The user and authKey fields are set by the database step and read by the later steps.
 */
package com.draravio.ftnshub.feature.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDao
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.ExpertProfile
import com.draravio.ftnshub.data.remote.expert.ExpertService
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class ProfileViewModel(
    private var dataManager: DataManager? = null,
    private var expertService: ExpertService? = null
) : ViewModel() {

    /**
     * Assigned only in the database success callback, so getUserProfile and updateDB must run
     * after it or they throw UninitializedPropertyAccessException.
     */
    private lateinit var user: User
    private lateinit var authKey: String

    /**
     * Created on first use and holds all three subscriptions so they can be cancelled together.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    private val userDatabase: UserDao by lazy { UserDatabase.getUserDatabase().userDao() }

    private val _userInfo = MutableLiveData<User>()
    val userInfo: LiveData<User> = _userInfo


    private val _profileDetails = MutableLiveData<ExpertProfile>()
    val profileDetails: LiveData<ExpertProfile> = _profileDetails

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    private val _success = MutableLiveData<Int>()
    val success: LiveData<Int> = _success

    private val _inProgress = MutableLiveData<Boolean>()
    val inProgress: LiveData<Boolean> = _inProgress


    init {
        dataManager = DataManager()
        expertService = ExpertService()

        // Loading starts during construction, so observers get values without calling any method.
        getUserFromDatabase()
    }

    private fun getUserFromDatabase() {

        // Set to true before the lookup, and set back to false only in the remote profile call's
        // callbacks.
        _inProgress.postValue(true)

        // If no user is found, the error is only logged: nothing is posted to error and the
        // profile fetch never starts.
        val subscribe = userDatabase.getUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    log("User Not Found in Database")
                },
                onSuccess = {
                    user = it
                    _userInfo.postValue(user)
                    authKey = user.authorizationKey!!

                    getUserProfile()
                }
            )
        disposables.add(subscribe)

    }

    private fun getUserProfile() {

        // Uses the key and id of the stored user. A failure posts a message built from the
        // Retrofit error, and a success posts the body and then saves it.
        val subscribe = expertService!!.getExpertProfile(
            authKey,
            user.id,
            "AlialaApp"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    _inProgress.postValue(false)
                    _error.postValue(getErrorMessageRetrofit(it))
                    log("failed to get expert profile")
                },
                onSuccess = {
                    _inProgress.postValue(false)
                    _profileDetails.postValue(it.body)
                    updateDB(it.body)
                }
            )

        disposables.add(subscribe)
    }

    /**
     * Copies nine profile fields onto the in-memory user before writing it. The object stays
     * changed even if the database write fails.
     */
    private fun updateDB(body: ExpertProfile) {

        user.age = body.age
        user.fullName = body.fullname
        user.height = body.height
        user.weight = body.weight
        user.imageUrl = body.imageUrl
        user.bio = body.bio
        user.dailyActivity = body.dailyActivity
        user.mobileNumber = body.mobileNo
        user.email = body.email

        // The result is only logged, and observers receive nothing from this write.
        val subscribe = userDatabase.updateUser(user)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    log("Failed to delete user from database")
                },
                onComplete = {
                    log("Success to update user")
                }
            )

        disposables.add(subscribe)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels pending database and network calls, so their callbacks no longer post
        // to this view model's LiveData.
        disposables.dispose()
    }
}
