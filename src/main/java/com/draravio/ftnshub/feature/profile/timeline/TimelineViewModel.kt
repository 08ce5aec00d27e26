/*
 * Loads the stored user from the local database, then fetches that user's timeline with the stored
 * authorization key. Both steps run on the IO scheduler and deliver their results on the main
 * thread. Results leave through four read-only LiveData streams backed by private mutable ones:
 * posts, error text, a success message id and a progress flag. getUserFromDatabase is the only
 * public entry point; getUserTimeline runs only after a successful user lookup, which sets the
 * lateinit fields it reads. All subscriptions join one CompositeDisposable that is disposed in
 * onCleared.
 */
package com.draravio.ftnshub.feature.profile.timeline

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.TimelineData
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class TimelineViewModel(dataManager: DataManager? = null) : ViewModel() {
    /**
     * Set together with user in the lookup's onSuccess; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var authKey: String
    private lateinit var user: User
    private var dataManager: DataManager? = dataManager
    private val disposables by lazy { CompositeDisposable() }
    private val userDatabase by lazy { UserDatabase.getUserDatabase().userDao() }

    private val _timelineDetails = MutableLiveData<List<TimelineData>>()
    val timelineDetails: LiveData<List<TimelineData>> = _timelineDetails

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    private val _success = MutableLiveData<Int>()
    val success: LiveData<Int> = _success

    private val _inProgress = MutableLiveData<Boolean>()
    val inProgress: LiveData<Boolean> = _inProgress

    fun getUserFromDatabase() {
        // A successful timeline load or a failed one other than an empty timeline resets this to
        // false; a failed user lookup just logs and leaves it true.
        _inProgress.postValue(true)
        // Each call adds new subscriptions without disposing earlier ones, so overlapping starts
        // can both post results.
        disposables.add(userDatabase.getUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    log("User Not Found in Database")
                },
                onSuccess = {
                    user = it
                    authKey = user.authorizationKey!!
                    getUserTimeline()
                }
            ))
    }

    private fun getUserTimeline() {
        disposables.add(
            dataManager!!.getUserTimeline(authKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        // An empty timeline is answered as an error; it keeps the "No posts yet" text.
                        val message = getErrorMessageRetrofit(it)
                        if (!message.contains("No posts found")) {
                            _inProgress.postValue(false)
                            _error.postValue(message)
                        }
                        log("failed to get user profile timeline")
                    },
                    onSuccess = {
                        _inProgress.postValue(false)
                        _timelineDetails.postValue(it.body)
                    }
                ))
    }


    // Always replaces the constructor argument with a fresh DataManager
    init {
        this.dataManager = DataManager()
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any pending lookup or timeline request, so their callbacks no longer post to
        // this model.
        disposables.dispose()
    }

}
