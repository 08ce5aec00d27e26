/*
 * Loads an expert's profile and timeline for the details screen and handles follow requests,
 * publishing results through LiveData. Construction reads the signed-in user from the local
 * database, and only on success does it store the user and call getExpertProfile. On success,
 * getExpertProfile calls getExpertTimeLine, so loading turns VISIBLE when the profile request
 * starts and GONE only after the timeline returns or either request fails. A successful follow
 * runs the whole profile-then-timeline chain again. All subscriptions share one
 * CompositeDisposable, which is disposed when the ViewModel is cleared.
 */
package com.draravio.ftnshub.feature.expert.expertDetails

import android.view.View

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDao
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.ExpertProfile
import com.draravio.ftnshub.data.models.TimelineData
import com.draravio.ftnshub.data.remote.expert.ExpertService
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * Any dataManager passed in is replaced by a new DataManager in init.
 */
class ExpertDetailsViewModel(private var dataManager: DataManager? = null, var userId: String) :
    ViewModel() {

    /**
     * Set only by getUserFromDatabase. Calling getExpertProfile or followUser before that succeeds
     * throws UninitializedPropertyAccessException.
     */
    lateinit var user: User

    private val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    private val service: ExpertService by lazy {
        ExpertService()
    }

    private val userDatabase: UserDao by lazy {
        UserDatabase.getUserDatabase().userDao()
    }

    private val profile_ = MutableLiveData<ExpertProfile>()
    val profile: LiveData<ExpertProfile> = profile_

    /**
     * Holds View.VISIBLE or View.GONE, not a boolean.
     */
    private val loading_ = MutableLiveData<Int>()
    val loading: LiveData<Int> = loading_

    private val error_ = MutableLiveData<String>()
    val error: LiveData<String> = error_

    private val userTimeline_ = MutableLiveData<List<TimelineData>>()
    val userTimeline: LiveData<List<TimelineData>> = userTimeline_

    /**
     * The lazy properties declared above are ready by now, so getUserFromDatabase can use the
     * disposables and the DAO here.
     */
    init {
        dataManager = DataManager()

        getUserFromDatabase()
    }

    /**
     * Loading is not cleared on success here. The timeline request that follows clears it.
     */
    fun getExpertProfile() {
        loading_.value = View.VISIBLE
        disposables.add(
            service.getExpertProfile(
                user.authorizationKey!!, userId, "AlialaApp"
            ).subscribeOn(
                Schedulers.io()
            ).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeBy(
                onError = {
                    loading_.value = View.GONE
                    error_.postValue(it.getErrorMessageRetrofit())
                    log("failed to get expert profile")
                },
                onSuccess = { profile ->
                    profile_.value = profile.body
                    getExpertTimeLine()
                })
        )
    }

    /**
     * Called only after a profile loads. It ends the loading state whether it succeeds or fails.
     */
    private fun getExpertTimeLine() {
        disposables.add(
            service.getExpertTimeLine(user.authorizationKey!!, userId)
                .subscribeOn(
                    Schedulers.io()
                ).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribeBy(
                    onError = {
                        loading_.value = View.GONE
                        error_.postValue(it.getErrorMessageRetrofit())
                        log("failed to get expert timeline")
                    },
                    onSuccess = { timeline ->
                        loading_.value = View.GONE
                        userTimeline_.postValue(timeline.body)
                    })
        )
    }

    /**
     * On success, refreshes both the profile and the timeline, so the loading indicator shows
     * again.
     */
    fun followUser(user2Id: String, followType: String) {
        disposables.add(
            dataManager!!.followUser(
                user.authorizationKey!!, user2Id, followType
            ).subscribeOn(
                Schedulers.io()
            ).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeBy(
                onError = {
                    error_.postValue(it.getErrorMessageRetrofit())
                    log("follow error!")
                },
                onSuccess = {
                    getExpertProfile()
                }
            )
        )
    }

    /**
     * On failure, the error is only logged. The user stays unset, no request runs and no error
     * reaches the view.
     */
    private fun getUserFromDatabase() {
        disposables.add(
            userDatabase.getUser()
                .subscribeOn(
                    Schedulers.io()
                ).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribeBy(
                    onError = {
                        log("User Not Found in Database")
                    },
                    onSuccess = {
                        user = it
                        getExpertProfile()
                    }
                )
        )
    }

    /**
     * Disposing cancels any requests still running, so their callbacks do not update LiveData
     * after the ViewModel is cleared.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }


}
