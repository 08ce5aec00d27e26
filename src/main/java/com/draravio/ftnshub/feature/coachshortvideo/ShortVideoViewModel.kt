/*
 * Backs a short-video screen: on creation it reads the stored user from the local database, then
 * uses that user's keys to load the video list, and exposes loading, video list, thumbnail, error
 * and success state as LiveData. Uploading and list loading use the cached user, so both depend on
 * that first database read having finished, while the thumbnail request reads the user again
 * itself. Every Rx subscription works on the IO scheduler, delivers on the main thread and is held
 * in one CompositeDisposable that is disposed in onCleared.
 */
package com.draravio.ftnshub.feature.coachshortvideo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.ShortVideo
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class ShortVideoViewModel (
    private var dataManager: DataManager? = null
): ViewModel() {

    private val disposables by lazy { CompositeDisposable() }
    private val userDatabase by lazy { UserDatabase.getUserDatabase().userDao() }
    /**
     * Set only when getUserFromDatabase succeeds; uploadShortVideo and getShortVideos read it, so
     * calling them before that read completes throws UninitializedPropertyAccessException.
     */
    private lateinit var user: User

    // Loading State
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = _loading

    // Short Videos State
    private val _videos = MutableLiveData<List<ShortVideo>>()
    val videos: LiveData<List<ShortVideo>> get() = _videos

    // Video Thumbnail State
    private val _videoThumbnail = MutableLiveData<String>()
    val videoThumbnail: LiveData<String> get() = _videoThumbnail

    // Error Message State
    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> get() = _errorMessage

    // Success State
    private val _success = MutableLiveData<String>()
    val success: LiveData<String> get() = _success

    init {
        // The constructor value is replaced here, so each instance works with a newly created
        // DataManager.
        dataManager = DataManager()
        getUserFromDatabase()
    }

    /**
     * Loading is switched on before the request and both outcomes switch it off; after a
     * successful upload the list is fetched again so observers receive the updated videos.
     */
    fun uploadShortVideo(videoTitle: String, videoUri: String) {
        _loading.value = true

        disposables.add(
            dataManager!!.uploadShortVideo(
                user.authorizationKey!!,
                user.securityKey!!,
                videoTitle,
                videoUri
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _loading.value = false
                        _errorMessage.value = getErrorMessageRetrofit(it)
                        log(this, "failed to upload video")
                    },
                    onSuccess = {
                        _loading.value = false
                        _success.postValue(it.message)
                        getShortVideos()
                    }
                )
        )
    }

    /**
     * Reads the user from the database again instead of the cached field, so this works even
     * before the startup read finishes. The thumbnail request is started only inside that read's
     * success and is added to the same disposable set. Failures are only logged, leaving the
     * previous thumbnail value in place.
     */
    fun getVideoThumbnail(videoId: String) {
        disposables.add(
            userDatabase.getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        log(this, "User Not Found in Database")
                    },
                    onSuccess = {
                        disposables.add(
                            dataManager!!.getVideoThumbnail(
                                it.authorizationKey!!,
                                it.securityKey!!,
                                videoId
                            )
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeBy(
                                    onError = {
                                        log(this, "failed to get video thumbnail")
                                    },
                                    onSuccess = {
                                        _videoThumbnail.value = it.body

                                    }
                                )
                        )
                    }
                )
        )
    }

    /**
     * A failed fetch publishes an empty list rather than an error message, so observers see no
     * videos instead of the last loaded ones.
     */
    private fun getShortVideos() {
        disposables.add(
            dataManager!!.getShortVideos(user.authorizationKey!!, user.securityKey!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _videos.value = emptyList()
                    },
                    onSuccess = {
                        _videos.value = it.body

                    }
                )
        )
    }
    /**
     * When no user row is found, this only logs, so user stays uninitialized and no video list is
     * loaded.
     */
    private fun getUserFromDatabase() {
        disposables.add(
            userDatabase.getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        log(this, "User Not Found in Database")
                    },
                    onSuccess = {
                        user = it
                        getShortVideos()
                    }
                )
        )
    }

    /**
     * Disposing here cancels any pending request, so no callback writes to this ViewModel's
     * LiveData after it is cleared.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
