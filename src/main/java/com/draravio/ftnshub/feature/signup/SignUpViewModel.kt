/*
 * Registers a new user through the sign-up service and exposes loading, error and result state to
 * the screen through LiveData. A successful registration is routed by user type. A client account
 * is first inserted into the local user database, and only then, if the sign-up was marked as
 * Instagram-linked, its recent Instagram media is fetched and posted to the app server. Every Rx
 * chain runs on the IO scheduler, delivers on the main thread and is added to one
 * CompositeDisposable, which onCleared disposes. The isInsta field carries the Instagram flag from
 * the sign-up callback to the database callback.
 */
package com.draravio.ftnshub.feature.signup

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.AuthResponseBody
import com.draravio.ftnshub.data.models.InstagramMediaResponse
import com.draravio.ftnshub.data.models.InstagramMediaType
import com.draravio.ftnshub.data.models.UserType
import com.draravio.ftnshub.data.remote.instagram.InstagramService
import com.draravio.ftnshub.data.remote.signup.SignUpService
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.utils.NetworkUtil
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class SignUpViewModel(private val appContext: Application) : AndroidViewModel(appContext) {
    private val instagramService by lazy { InstagramService() }
    private val signUpService by lazy { SignUpService() }
    private val userDatabase by lazy { UserDatabase.getUserDatabase() }
    private val disposables by lazy { CompositeDisposable() }

    private val loading by lazy { MutableLiveData<Boolean>() }
    val loadingStatus: LiveData<Boolean>
        get() = loading

    private val mutableSignUpError by lazy { MutableLiveData<String>() }
    val signUpError: LiveData<String>
        get() = mutableSignUpError

    private val hasRegisteredSuccessfully by lazy { MutableLiveData<Pair<Boolean, String>>() }
    val signUpStatus: LiveData<Pair<Boolean, String>>
        get() = hasRegisteredSuccessfully

    val showGenderModal by lazy { MutableLiveData<Boolean>() }
    val setGenderModal by lazy { MutableLiveData<String>() }

    val showExpertModal by lazy { MutableLiveData<Boolean>() }
    val setExpertModal by lazy { MutableLiveData<String>() }

    /**
     * Stays null until a sign-up succeeds, then holds that call's instaAccount argument; the
     * client insert callback reads it and sets it back to false.
     */
    private var isInsta: Boolean? = null

    /**
     * requestBody must contain a "type" entry, because the success callback reads it with a
     * non-null assertion to choose how the new user is stored.
     */
    fun signUpNewUser(requestBody: Map<String, String>, instaAccount: Boolean) {
        // The offline check runs before loading is set, so an offline attempt posts only an error
        // and never shows progress.
        if (!NetworkUtil.isNetworkConnected(appContext)) {
            mutableSignUpError.value = appContext.getString(R.string.error_no_internet_connection)
            return
        }
        // Both callbacks set loading back to false, so the indicator ends whether the request
        // succeeds or fails.
        loading.value = true
        disposables.add(
            signUpService.signUpNewUser(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    loading.value = false
                    isInsta = instaAccount
                    saveUserToDatabase(it.body, requestBody["type"]!!)
                    SharedPref.saveFtnsHubUser()
                },
                onError = {
                    loading.value = false
                    val error = it.getErrorMessageRetrofit()
                    hasRegisteredSuccessfully.value = Pair(false, "")
                    mutableSignUpError.value = error
                })
        )
    }

    /**
     * Reads the stored Instagram access token; if fetching media fails, that stored token is
     * overwritten with an empty string and nothing is sent to the app server.
     */
    fun syncWithInstagram(user: User) {
        disposables.add(
            instagramService.getRecentMedia(SharedPref.getInstagramAccessToken())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    val (images, videos, thumbnails) = it.getImagesAndVideosFromInstagramResponse()
                    saveInstagramMediaToAppServer(user, images, videos, thumbnails)
                },
                onError = {
                    SharedPref.saveInstagramAccessToken("")
                })
        )
    }

    /**
     * Both callbacks are empty, so the result of this upload never reaches the LiveData fields;
     * user and its authorizationKey must be non-null or the assertion throws.
     */
    private fun saveInstagramMediaToAppServer(user: User?, images: Array<String>, videos: Array<String>, thumbnails: Array<String>) {
        disposables.add(
            instagramService.syncAppWithInstagram(
                user?.authorizationKey!!,
                "AlialaApp",
                images,
                videos,
                thumbnails
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onSuccess = { },
                    onError = { }
                )
        )
    }

    /**
     * Makes three passes over data: image URLs from Image items, then video URLs and still-image
     * URLs from Video items in the same order, so videos[i] and thumbnails[i] come from one item.
     * Example: [image A, video B, video C] gives images [A], videos [B], thumbnails [B, C stills].
     * Items of any other type are dropped, and null data or a missing URL throws.
     */
    private fun InstagramMediaResponse.getImagesAndVideosFromInstagramResponse() : Triple<Array<String>, Array<String>, Array<String>> {
        val images = data!!.filter { instagramMediaItem ->
            instagramMediaItem.type == InstagramMediaType.Image.type
        }.map { instagramMediaItem ->
            instagramMediaItem.images?.standardResolution?.url!!
        }.toTypedArray()
        val videos = data!!.filter { instagramMediaItem ->
            instagramMediaItem.type == InstagramMediaType.Video.type
        }.map { instagramMediaItem ->
            instagramMediaItem.videos?.standardResolution?.url!!
        }.toTypedArray()
        // Thumbnails are the still images attached to the video items
        val thumbnails = data!!.filter { instagramMediaItem ->
            instagramMediaItem.type == InstagramMediaType.Video.type
        }.map { instagramMediaItem ->
            instagramMediaItem.images?.standardResolution?.url!!
        }.toTypedArray()
        return Triple(images, videos, thumbnails)
    }

    /**
     * Expert and unrecognised types report success at once without touching the database; only
     * Client waits for the local insert before reporting success.
     */
    private fun saveUserToDatabase(user: AuthResponseBody, userType: String) {
        when (userType) {
            UserType.Expert.type -> {
                hasRegisteredSuccessfully.value = Pair(true, userType)
            }
            UserType.Client.type -> {
                disposables.add(
                    userDatabase.userDao()
                        .insertUser(user.mapToDatabaseUser())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                            onComplete = {
                                isInsta?.let {
                                    if (it) {
                                        // The response is mapped to a User again here, so the
                                        // Instagram sync gets its own instance carrying the
                                        // authorization key.
                                        syncWithInstagram(user.mapToDatabaseUser())
                                    }
                                    // Resetting the flag stops a later client insert in this
                                    // ViewModel from syncing again unless another sign-up sets it.
                                    isInsta = false
                                }
                                hasRegisteredSuccessfully.value = Pair(true, userType)
                            }
                        )
                )
            }
            else -> {
                hasRegisteredSuccessfully.value = Pair(true, userType)
            }
        }
    }

    override fun onCleared() {
        // Disposing cancels any request still running, including a background Instagram sync, and
        // RxJava disposes anything added afterwards straight away.
        disposables.dispose()
        super.onCleared()
    }
}
