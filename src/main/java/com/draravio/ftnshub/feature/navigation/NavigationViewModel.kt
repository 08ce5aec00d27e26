/*
 * Loads the stored user, fetches recent Instagram media, splits it into image, video and thumbnail
 * URL arrays and sends them to the app server, reporting the results through LiveData.
 * Construction reads the user from the local database, and that success both sets the user field
 * and starts the badge count request. Sync and badge calls therefore depend on that load having
 * finished. Each Rx request runs on the io scheduler, delivers on the main thread and is added to
 * one CompositeDisposable that onCleared disposes.
 */
package com.draravio.ftnshub.feature.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.InstagramMediaResponse
import com.draravio.ftnshub.data.models.InstagramMediaType
import com.draravio.ftnshub.data.remote.instagram.InstagramService
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.utils.log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class NavigationViewModel(private var dataManager: DataManager? = null) : ViewModel() {
    /**
     * Null until the database load succeeds; while null, syncWithInstagram posts a sync error
     * instead of uploading, and getBadgeCount does nothing.
     */
    private var user: User? = null

    private val disposables by lazy { CompositeDisposable() }
    private val instagramService by lazy { InstagramService() }
    private val userDatabase by lazy { UserDatabase.getUserDatabase().userDao() }

    private val _userInfo = MutableLiveData<User>()
    val userInfo : LiveData<User> = _userInfo

    /**
     * Holds a string resource id rather than text, so observers resolve the message themselves;
     * syncSuccess works the same way.
     */
    private val _syncError = MutableLiveData<Int>()
    val syncError : LiveData<Int> = _syncError

    private val _syncSuccess = MutableLiveData<Int>()
    val syncSuccess : LiveData<Int> = _syncSuccess

    private val _badgeCount = MutableLiveData<Int>()
    val badgeCount : LiveData<Int> = _badgeCount

    init {
        dataManager = DataManager()
        getUserFromDatabase()
    }

    /**
     * On success with a loaded user, the extracted URLs go to saveInstagramMediaToAppServer; on
     * failure the re-sync message is posted and the stored token is overwritten.
     */
    fun syncWithInstagram() {
        disposables += instagramService.getRecentMedia(SharedPref.getInstagramAccessToken())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy (
                onSuccess = { response ->
                    val (images, videos, thumbnails) = getImagesAndVideosFromInstagramResponse(response)
                    if (user == null) _syncError.postValue(R.string.str_sync_error)
                    else saveInstagramMediaToAppServer(images, videos, thumbnails)
                },
                onError = {
                    _syncError.postValue(R.string.str_please_re_sync_your_instagram_account)
                    SharedPref.saveInstagramAccessToken("")
                }
            )
    }

    fun getInstagramUser(token : String){
        disposables += instagramService.getInstagramUser(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {

                },
                onError = {
                    log("failed to get Instagram user's data")
                })
    }

    /**
     * Walks response.data three times and keeps response order. Images come from Image entries,
     * while videos and thumbnails both come from Video entries, so videos[i] and thumbnails[i]
     * belong to the same post. For example, data of [image A, video B, image C] gives images [A],
     * videos [B video URL] and thumbnails [B image URL].
     */
    private fun getImagesAndVideosFromInstagramResponse(response: InstagramMediaResponse): Triple<Array<String>, Array<String>, Array<String>> {
        val images = response.data!!
            .filter { it.type == InstagramMediaType.Image.type }
            .map { it.images?.standardResolution?.url!! }.toTypedArray()

        val videos = response.data!!
            .filter { it.type == InstagramMediaType.Video.type }
            .map { it.videos?.standardResolution?.url!! }.toTypedArray()

        // Thumbnails are the image URLs of the video entries
        val thumbnails = response.data!!
            .filter { it.type == InstagramMediaType.Video.type }
            .map { it.images?.standardResolution?.url!! }.toTypedArray()

        return Triple(images, videos, thumbnails)
    }

    private fun getUserFromDatabase() {
        // Only success sets the user; on error just a log line is written and the user stays null.
        disposables += userDatabase.getUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    user = it
                    _userInfo.postValue(user)
                    getBadgeCount()
                },
                onError = {
                    log("User Not Found in Database")
                })
    }

    private fun saveInstagramMediaToAppServer(
        images: Array<String>,
        videos: Array<String>,
        thumbnails: Array<String>
    ) {
        // The authorization key comes from the user loaded at construction; syncWithInstagram
        // calls this only after checking that the user is non-null.
        disposables += instagramService.syncAppWithInstagram(
                authKey = user?.authorizationKey!!,
                securityKey = "ExampleApp",
                imageUrls = images,
                videoUrls = videos,
                videoThumbUrls = thumbnails
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    _syncError.postValue(R.string.str_sync_error)
                },
                onSuccess = {
                    _syncSuccess.postValue(R.string.str_sync_success)
                }
            )
    }

    /**
     * Public so it can be re-run to refresh the count; it also runs automatically once the user
     * has loaded.
     */
    fun getBadgeCount(){
        if(user != null)
            // The posted count is chat badges plus notification badges, each taken as 0 when
            // missing; for example, 3 chat and null notifications posts 3.
            disposables += dataManager!!.getBadgesCount(
                token = user?.authorizationKey!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onSuccess = {
                        val count = (it.body?.chatBadges ?: 0) + (it.body?.notificationBadges ?: 0)
                        _badgeCount.postValue(count)
                    },
                    onError = {
                        log("Badges error!")
                    }
                )
    }

    override fun onCleared() {
        // Cancels every pending request so none of their callbacks runs after the ViewModel is
        // cleared.
        disposables.dispose()
        super.onCleared()
    }
}
