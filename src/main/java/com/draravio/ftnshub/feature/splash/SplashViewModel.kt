/*
 * Decides the splash outcome from a remote update-status request and a local user lookup.
 * getAppUpdateStatus fetches on the io scheduler and handles results on the main thread. It ends
 * in one of three ways: an outdatedVersion event, an updateCheckFailed event, or
 * navigateToLoginOrHomeScreen, which posts proceedToApp depending on whether a stored user exists.
 * All subscriptions share one CompositeDisposable that is disposed when the view model is cleared.
 */
package com.draravio.ftnshub.feature.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.AppUpdate
import com.draravio.ftnshub.utils.SingleLiveEvent
import com.draravio.ftnshub.utils.log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class SplashViewModel(private var dataManager: DataManager? = null) : ViewModel() {

    init {
        dataManager = DataManager()
    }

    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    private val userDatabase: UserDatabase by lazy { UserDatabase.userDatabase }

    private val _proceedToApp = SingleLiveEvent<Boolean>()
    /**
     * Only the private event can post; the activity observes a read-only LiveData.
     */
    val proceedToApp: LiveData<Boolean> = _proceedToApp

    private val _outdatedVersion = SingleLiveEvent<Boolean>()
    val outdatedVersion: LiveData<Boolean> = _outdatedVersion

    private val _updateCheckFailed = SingleLiveEvent<Boolean>()
    val updateCheckFailed: LiveData<Boolean> = _updateCheckFailed

    fun getAppUpdateStatus() {
        disposables.add(dataManager!!.getAppUpdateStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    // With no update status the screen offers retry or exit, as when offline.
                    log(this, "failed to get app update status")
                    _updateCheckFailed.postValue(true)
                },
                onSuccess = {
                    val appUpdate = it.body.platformAndroid.appUpdate

                    if (appUpdate.active) {
                        // For example, build "12" parses to 12, which is greater than 9, so
                        // shouldUpdate is true; isForced comes straight from the response.
                        val (shouldUpdate, isForced) = checkAppUpdate(appUpdate)

                        // Newer and forced posts true (update-or-exit dialog), newer and optional
                        // posts false (update-or-skip dialog), and no newer build proceeds
                        // directly.
                        if (shouldUpdate.and(isForced)) {
                            _outdatedVersion.postValue(true)
                        } else if (isForced.not().and(shouldUpdate)) {
                            _outdatedVersion.postValue(false)
                        } else {
                            navigateToLoginOrHomeScreen()
                        }
                    } else {
                        navigateToLoginOrHomeScreen()
                    }
                }
            ))
    }

    fun navigateToLoginOrHomeScreen() {
        // Any user returned posts true; an error from getUser posts false, and the activity then
        // picks login or onboarding.
        disposables.add(userDatabase.userDao().getUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                _proceedToApp.postValue(false)
            },
                onSuccess = {
                    _proceedToApp.postValue(true)
                }
            ))
    }

    // Returns (newer build available, update is forced)
    private fun checkAppUpdate(appUpdate: AppUpdate): Pair<Boolean, Boolean> {
        val isForced = appUpdate.isForce

        // Only a strictly greater build counts, so build "9" gives shouldUpdate false.
        val currentVersion = 9
        val latestVersion = appUpdate.build.toInt()
        val shouldUpdate = latestVersion > currentVersion

        return Pair(shouldUpdate, isForced)
    }

    override fun onCleared() {
        // Disposing cancels in-flight requests so no callback posts an event after the screen is
        // gone.
        disposables.dispose()
        super.onCleared()
    }
}
