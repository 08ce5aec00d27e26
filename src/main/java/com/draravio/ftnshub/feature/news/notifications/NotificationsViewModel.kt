/*
 * Backs the notifications screen. It loads the stored user from the local user database, then uses
 * that user's authorization key to fetch notifications through DataManager. Results, progress and
 * errors reach the fragment through read-only LiveData. The fragment's actions come in through
 * NotificationActionsDelegate: most just post a navigation value, while followUser calls the
 * server and then reloads the list. Every Rx subscription is held in one CompositeDisposable that
 * is disposed in onCleared.
 */
package com.draravio.ftnshub.feature.news.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDao
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.NoteCommentInfo
import com.draravio.ftnshub.data.models.NotificationInfo
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class NotificationsViewModel(private var dataManager: DataManager? = null) : ViewModel(),
    NotificationsFragment.NotificationActionsDelegate {
    /**
     * Set only in getUserFromDatabase's success callback; fetchNotifications and followUser read
     * it, so they expect that load to have finished.
     */
    private lateinit var user: User
    /**
     * Collects every subscription so onCleared can cancel them all together.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    private val userDatabase: UserDao by lazy { UserDatabase.getUserDatabase().userDao() }

    /**
     * Each private MutableLiveData is written only here with postValue and exposed read-only
     * through the getter below it.
     */
    private val _notifications: MutableLiveData<List<NotificationInfo>> = MutableLiveData()
    val notifications: LiveData<List<NotificationInfo>> get() = _notifications

    private val _success: MutableLiveData<String> = MutableLiveData()
    val success: LiveData<String> get() = _success

    private val _error: MutableLiveData<String> = MutableLiveData()
    val error: LiveData<String> get() = _error

    private val _inProgress: MutableLiveData<Boolean> = MutableLiveData()
    val inProgress: LiveData<Boolean> get() = _inProgress

    /**
     * Navigation events carry the arguments the next screen needs, such as a post id; the Boolean
     * ones only signal that the screen should open.
     */
    private val _openPostDetails: MutableLiveData<String> = MutableLiveData()
    val openPostDetails: LiveData<String> get() = _openPostDetails

    private val _openAllReviews: MutableLiveData<Boolean> = MutableLiveData()
    val openAllReviews: LiveData<Boolean> get() = _openAllReviews

    /**
     * First is the user id, second is the current follow status.
     */
    private val _openProfileScreen: MutableLiveData<Pair<String, String>> = MutableLiveData()
    val openProfileScreen: LiveData<Pair<String, String>> get() = _openProfileScreen

    private val _opeNoteCommentScreen: MutableLiveData<NoteCommentInfo> = MutableLiveData()
    val opeNoteCommentScreen: LiveData<NoteCommentInfo> get() = _opeNoteCommentScreen

    private val _openMyProfileScreen: MutableLiveData<Int> = MutableLiveData()
    val openMyProfileScreen: LiveData<Int> get() = _openMyProfileScreen

    private val _openChatScreen: MutableLiveData<Boolean> = MutableLiveData()
    val openChatScreen: LiveData<Boolean> get() = _openChatScreen

    init {
        // Assigns a new DataManager, so later calls use this instance rather than the constructor
        // argument.
        dataManager = DataManager()
        getUserFromDatabase()
    }

    /**
     * Queries on the io scheduler and delivers on the main thread. Stores the user before chaining
     * fetchNotifications, so the request always has a user. On error it only logs, and no
     * notifications are requested.
     */
    fun getUserFromDatabase() {
        disposables.add(
            userDatabase.getUser().subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            )
                .subscribeBy(
                    onError = { log(this, "User Not Found in Database") },
                    onSuccess = {
                        this.user = it
                        fetchNotifications()
                    }
                )
        )
    }

    /**
     * inProgress goes true first and back to false in both callbacks. The response body becomes
     * the list. A null authorizationKey is sent as the literal "X".
     */
    private fun fetchNotifications() {
        _inProgress.postValue(true)
        disposables.add(
            dataManager!!.getUserNotifications(authorizationKey = user.authorizationKey ?: "X")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _inProgress.postValue(false)
                        _error.postValue(getErrorMessageRetrofit(it))
                        log(this, "Comment error!")

                    },
                    onSuccess = {
                        _inProgress.postValue(false)
                        _notifications.postValue(it.body)
                    }
                )
        )
    }


    /**
     * The success text is posted only when the message equals "Followed Successfully". The list is
     * refetched after any successful response, so follow states shown in the list refresh.
     */
    override fun followUser(user2Id: String, followType: String) {
        disposables.add(
            dataManager!!.followUser(
                authorizationKey = user.authorizationKey ?: "X",
                user2Id = user2Id,
                followType = followType
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _inProgress.postValue(false)
                        _error.postValue(getErrorMessageRetrofit(it))
                        log(this, "Comment error!")

                    },
                    onSuccess = {
                        _inProgress.postValue(false)
                        if (it.message == "Followed Successfully") _success.postValue(it.message ?: "")
                        fetchNotifications()

                    }
                )
        )
    }

    /**
     * This and the following delegate methods only post their argument, or true, to the matching
     * LiveData for the fragment to act on.
     */
    override fun openPostDetails(postId: String) {
        _openPostDetails.postValue(postId)
    }

    override fun viewAllReviews() {
        _openAllReviews.postValue(true)
    }

    override fun openUserProfile(userId: String, my_follow_status: String) {
        _openProfileScreen.postValue(Pair(userId, my_follow_status))
    }

    override fun viewNoteComments(commentInfo: NoteCommentInfo) {
        _opeNoteCommentScreen.postValue(commentInfo)
    }

    /**
     * pos is passed through unchanged for the fragment to interpret.
     */
    override fun goToProfileScreen(pos: Int) {
        _openMyProfileScreen.postValue(pos)
    }

    override fun openChatScreen() {
        _openChatScreen.postValue(true)
    }

    /**
     * Disposing cancels pending requests so no callback posts values after the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }
}
