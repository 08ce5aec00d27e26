/*
 * Drives a home feed screen and a single post details screen. It loads the stored user, then sends
 * server requests through DataManager as RxJava Singles, doing the work on the io scheduler and
 * delivering results on the main thread into LiveData and SingleLiveEvent streams.
 * getUserFromDatabase has to succeed first, because every request reads the lateinit user for its
 * authorization key. The fragment's post callbacks either emit one-shot navigation events or save
 * an id that a later call reads: addComment feeds sendComment, commentReplyClicked feeds
 * sendReply, and reportPost feeds removePost through shared preferences. All subscriptions are
 * held in one CompositeDisposable that is disposed in onCleared.
 */
package com.draravio.ftnshub.feature.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.draravio.ftnshub.App
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.HomeBody
import com.draravio.ftnshub.data.models.PromoCodeResponse
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.utils.SingleLiveEvent
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * Implements the fragment's post action callbacks, so taps on list items and on details go
 * straight into this model.
 */
class HomeViewModel(dataManager: DataManager? = null, var postId: String? = null) : ViewModel(),
    HomeFragment.PostActionsDelegate {

    private var dataManager: DataManager? = dataManager

    /**
     * Collects every request subscription so that onCleared can cancel them all at once.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * Written by addComment and read by sendComment, which throws a NullPointerException if no
     * post was chosen first.
     */
    private var commentPostId: String? = null
    /**
     * Written by commentReplyClicked and read by sendReply, which throws the same way when this is
     * still null.
     */
    private var replyCommentId: String? = null

    private val userDatabase by lazy { UserDatabase.userDatabase.userDao() }
    /**
     * Reading this before getUserFromDatabase succeeds throws
     * UninitializedPropertyAccessException, and every request reads it.
     */
    lateinit var user: User

    /**
     * Holds the feed posts, the current user's image URL and the optional promo code.
     */
    private val _posts =
        MutableLiveData<Triple<List<HomeBody>, String, PromoCodeResponse?>>()
    val posts: LiveData<Triple<List<HomeBody>, String, PromoCodeResponse?>> = _posts

    private val _postDetails = MutableLiveData<Pair<HomeBody, String>>()
    val postDetails: LiveData<Pair<HomeBody, String>> = _postDetails

    /**
     * A one-shot event carrying the media type first and the media URL second.
     */
    private val _postViewing = SingleLiveEvent<Pair<String?, String?>>()
    val postViewing: LiveData<Pair<String?, String?>> = _postViewing

    /**
     * Carries "OWNER" when the reporting user wrote the post and "VIEWER" otherwise.
     */
    private val _postReportingId = SingleLiveEvent<String>()
    val postReportingId: LiveData<String> = _postReportingId

    /**
     * True opens the composer for a comment on a post, and false opens it for a reply to a
     * comment.
     */
    private val _openCommentView = SingleLiveEvent<Boolean>()
    val openCommentView: LiveData<Boolean> = _openCommentView

    private val _openDetailsView = SingleLiveEvent<String>()
    val openDetailsView: LiveData<String> = _openDetailsView

    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error

    /**
     * Carries a string resource id, not the text itself.
     */
    private val _success = MutableLiveData<Int>()
    val success: LiveData<Int> = _success

    private val _inProgress = MutableLiveData<Boolean>()
    val inProgress: LiveData<Boolean> = _inProgress

    private val _progressView = MutableLiveData<Boolean>()
    val progressView: LiveData<Boolean> = _progressView

    // Move to the previous screen.
    private val _finishScreen = MutableLiveData<Boolean>()
    val finishScreen: LiveData<Boolean> = _finishScreen

    private val _openProfileScreen = SingleLiveEvent<String>()
    val openProfileScreen: LiveData<String> = _openProfileScreen

    private var lastPostPosition: Int? = 0

    init {
        this.dataManager = DataManager()
        // The loading state starts on here and is turned off by getHome or getPostDetails, whether
        // they succeed or fail.
        _inProgress.postValue(true)
    }

    /**
     * Once the stored user is loaded, a null or empty postId loads the feed and any other value
     * loads that post's details. A failed lookup is only logged.
     */
    fun getUserFromDatabase() {
        disposables.add(
            userDatabase
                .getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        log(this, "User Not Found in Database")
                    },
                    onSuccess = {
                        user = it

                        if (postId.isNullOrEmpty())
                            getHome()
                        else getPostDetails(postId)
                    }
                )
        )
    }

    /**
     * Posts a reply to the comment saved by commentReplyClicked. On success it reloads whichever
     * screens are being observed, so the feed, the details or both get refreshed.
     */
    fun sendReply(message: String?) {
        _progressView.postValue(true)

        disposables.add(
            dataManager!!.sendReplyComment(
                user.authorizationKey ?: "X",
                replyCommentId!!,
                message!!
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _progressView.postValue(false)
                        _error.postValue(it.getErrorMessageRetrofit())
                        log(this, "Comment error!")
                    },
                    onSuccess = {
                        _progressView.postValue(false)

                        if (posts.hasActiveObservers())
                            getHome()

                        if (postDetails.hasActiveObservers()) {
                            _progressView.postValue(false)
                            getPostDetails(postId ?: "X")
                        }
                    }
                )

        )
    }

    /**
     * Loads one post and reports through _inProgress, not through _progressView, which the comment
     * and reply sends use.
     */
    fun getPostDetails(postId: String?) {
        disposables.add(
            dataManager!!.getCommentDetails(user.authorizationKey ?: "X", postId!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _inProgress.postValue(false)
                        _error.postValue(it.getErrorMessageRetrofit())
                        log(this, "Comment error!")
                    },
                    onSuccess = { home ->
                        _inProgress.postValue(false)

                        // An empty body, as for a deleted post, is shown as an error.
                        if (home.body.isEmpty()) _error.postValue(App.application.getString(R.string.error_unspecified))
                        else _postDetails.postValue(home.body[0] to user.imageUrl!!)
                    }
                )

        )
    }

    /**
     * Posts a comment on the post saved by addComment. A null message throws before any request is
     * made.
     */
    fun sendComment(message: String?) {
        _progressView.postValue(true)

        disposables.add(
            dataManager!!.sendCommentPost(
                user.authorizationKey ?: "X",
                commentPostId!!,
                message!!
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _progressView.postValue(false)
                        _error.postValue(it.getErrorMessageRetrofit())
                        log(this, "Comment error!")
                    },
                    onSuccess = {
                        _progressView.postValue(false)
                        if(posts.hasActiveObservers())
                        getHome()
                        if (postDetails.hasActiveObservers()){

                        getPostDetails(postId ?: "X")
                        }
                    }
                )

        )
    }

    /**
     * Requests the feed with a fixed app tag. The posts are shuffled, so their order can change on
     * each load even when the server returns the same list.
     */
    private fun getHome() {
        disposables.add(
            dataManager!!.getHome(user.authorizationKey ?: "X", "AlialaApp")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _inProgress.postValue(false)
                        _error.postValue(it.getErrorMessageRetrofit())
                        log(this, "Home loading error")
                    },
                    onSuccess = {
                        _inProgress.postValue(false)
                        _posts.postValue(
                            Triple(
                                it.body.shuffled()
                                    .toMutableList(),
                                user.imageUrl ?: "",
                                it.promoCode
                            )
                        )
                        log(this, "Home loading success")
                    }
                )

        )
    }

    /**
     * Only emits the author id; the profile screen itself is opened by the observer.
     */
    override fun viewPostAuthor(authorId: String?) {
        _openProfileScreen.postValue(authorId)
    }

    /**
     * Sends a like or an unlike and changes no local state. On success it only logs, and a failure
     * goes to the error stream.
     */
    override fun favClicked(postId: String?, isLike: Boolean) {
        disposables.add(
            dataManager!!.favClicked(
                user.authorizationKey ?: "X",
                postId!!,
                isLike
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _error.postValue(it.getErrorMessageRetrofit())
                        log(this, "Like  error")
                    },
                    onSuccess = {
                        log(this, "Like  success")
                    }
                )
        )
    }

    /**
     * Only saves the target post and opens the composer; the text arrives later through
     * sendComment.
     */
    override fun addComment(postId: String?, commentContent: String?) {
        commentPostId = postId
        _openCommentView.postValue(true)
    }


    /**
     * The post id goes into shared preferences so that removePost can find it after the user picks
     * an action. Because setValue is used here, this has to run on the main thread. A null
     * authorId counts as the owner only when user.id is also null.
     */
    override fun reportPost(postId: String?, authorId: String?) {
        // Save Post Id to shared preferences
        SharedPref.apply {
            saveStringToSharedPrefs("POST_ID", postId!!)
        }

        if (authorId.equals(user.id)) _postReportingId.value = "OWNER"
        else _postReportingId.value = "VIEWER"
    }

    /**
     * Makes no request and only posts the confirmation message id.
     */
    fun sendReport() {
        _success.postValue(R.string.review_in_progress_text)
    }

    /**
     * Deletes the post saved by reportPost. On success it asks the screen to close.
     */
    fun removePost() {
        disposables.add(
            dataManager!!.removePost(
                user.authorizationKey ?: "X",
                SharedPref.getStringFromSharedPrefs("POST_ID")
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _error.postValue(it.getErrorMessageRetrofit())
                        log(this, "Report error")
                    },
                    onSuccess = {
                        _finishScreen.postValue(true)
                        log(this, "Delete  success")
                    }
                )
        )
    }

    override fun openPostDetails(postId: String?) {
        _openDetailsView.postValue(postId)
        // Finds where the opened post sits in the current feed. For example, with ids a, b and c,
        // opening b gives 1. The result is -1 when the id is absent and null before any feed has
        // loaded.
        lastPostPosition = _posts.value?.first?.map { it.post?.id }?.indexOf(postId)
    }

    override fun viewPost(mediaUrl: String?, type: String?) {
        _postViewing.postValue(type to mediaUrl)
    }

    override fun commentFavClicked(commentId: String?, isLike: Boolean) {

        disposables.add(
            dataManager!!.favCommentClicked(
                user.authorizationKey ?: "X",
                commentId!!,
                isLike
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _error.postValue(it.getErrorMessageRetrofit())
                        log(this, "Like  error")
                    },
                    onSuccess = {
                        log(this, "Like  success")
                    }
                )
        )
    }

    /**
     * False tells the observer to open the composer in reply mode.
     */
    override fun commentReplyClicked(commentId: String?) {
        replyCommentId = commentId
        _openCommentView.postValue(false)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels requests still in flight, so their callbacks no longer post into the
        // LiveData after the model is cleared.
        disposables.dispose()
    }

}
