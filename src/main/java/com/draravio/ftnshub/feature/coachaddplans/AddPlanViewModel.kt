/*
 * Sends add-plan, update-plan and video-URL requests through DataManager, signing each one with
 * the two keys of a user loaded once from the local database. Each request runs on the io
 * scheduler and delivers its result on the main thread. There the result becomes LiveData values
 * for loading, success text, error text or a video URL. Requests made before the user read
 * succeeds send nothing and report an error instead. Every subscription goes into one
 * CompositeDisposable, which is disposed when the ViewModel is cleared.
 */
package com.draravio.ftnshub.feature.coachaddplans

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.draravio.ftnshub.App
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDao
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class AddPlanViewModel(
    private var dataManager: DataManager? = null
) : ViewModel() {

    /**
     * Created on first access, which is the user read started in init. It holds every request so
     * that onCleared can cancel them all together.
     */
    private val disposables by lazy { CompositeDisposable() }

    private val userDatabase: UserDao by lazy { UserDatabase.userDatabase.userDao() }

    /**
     * Set only when the database read started in init succeeds. Until then addPlan, updatePlan
     * and getVideoById send nothing and report an error.
     */
    private lateinit var user: User

    /** True, with an error reported, while user is not loaded. */
    private fun userMissing() = (!::user.isInitialized).also {
        if (it) _errorMessage.value = App.application.getString(R.string.error_unspecified)
    }

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _videoUrl = MutableLiveData<String>()
    val videoUrl: LiveData<String> = _videoUrl

    private val _successMessage = MutableLiveData<String>()
    val successMessage: LiveData<String> = _successMessage

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    /**
     * Runs after the fields above are declared, so the lazy disposables and DAO can be reached
     * here. The user read it starts is asynchronous, and its result arrives in a later main-thread
     * callback, so user is not yet set when construction ends.
     */
    init {
        dataManager = DataManager()
        getUserFromDatabase()
    }

    fun addPlan(
        planType: String,
        fileName: String,
        week: String,
        imagePath: String
    ) {
        // Returns before touching loading, so no spinner starts when the user is missing. Both
        // keys of the loaded user must be non-null, or !! throws before any request is built.
        if (userMissing()) return
        _loading.value = true
        disposables.add(
            dataManager!!.addPlan(
                user.authorizationKey!!,
                user.securityKey!!,
                planType,
                fileName,
                week,
                imagePath
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(

                    onSuccess = {
                        _loading.value = false
                        _successMessage.value = it.message
                    },
                    onError = {
                        _loading.value = false
                        // A response body that fails to parse still counts as success
                        if (it is JsonEncodingException || it is JsonDataException) {
                            // postValue hands the text to the main thread on a later pass, unlike
                            // the direct assignments around it. Observers get the fixed
                            // added_successfully string rather than a server message.
                            _successMessage.postValue(App.application.getString(R.string.added_successfully))
                        } else
                            _errorMessage.value = getErrorMessageRetrofit(it)
                    }
                )
        )
    }

    fun updatePlan(
        planType: String,
        fileName: String,
        fileId: String,
        week: String,
        imagePath: String
    ) {
        // Same flow as addPlan, with fileId passed through as well.
        if (userMissing()) return
        _loading.value = true
        disposables.add(
            dataManager!!.updatePlan(
                user.authorizationKey!!,
                user.securityKey!!,
                planType,
                fileName,
                fileId,
                week,
                imagePath
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(

                    onSuccess = {
                        _loading.value = false
                        _successMessage.value = it.message
                    },
                    onError = {
                        _loading.value = false
                        // A response body that fails to parse still counts as success
                        if (it is JsonEncodingException || it is JsonDataException) {
                            // Falls back to the updated_successfully string, so observers cannot
                            // tell whether the text came from the server.
                            _successMessage.postValue(App.application.getString(R.string.updated_successfully))
                        } else
                            _errorMessage.value = getErrorMessageRetrofit(it)
                    }
                )
        )
    }

    /**
     * Unlike the plan calls, this never sets loading, so no progress state is shown while the URL
     * is fetched. The response body becomes videoUrl.
     */
    fun getVideoById(videoId: String) {
        if (userMissing()) return
        disposables.add(
            dataManager!!.getVideoURL(user.authorizationKey!!, user.securityKey!!, videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onSuccess = {
                        _videoUrl.value = it.body
                    },
                    onError = {
                        _errorMessage.value = getErrorMessageRetrofit(it)
                    }
                )
        )
    }

    /**
     * A failure is only logged, and user stays unset. Every later request then stops at
     * userMissing and reports its error.
     */
    private fun getUserFromDatabase() {
        disposables.add(userDatabase.getUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    user = it
                },
                onError = {
                    log(this, "User Not Found in Database")
                }
            )
        )
    }

    /**
     * Disposing cancels pending subscriptions, so no callback writes to the LiveData after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
