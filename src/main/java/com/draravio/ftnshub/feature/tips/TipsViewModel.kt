/*
 * Backs the tips screen by loading the signed-in user from the local database, then fetching,
 * voting on, commenting on and replying to tips through DataManager with RxJava. Each network call
 * runs on the IO scheduler, returns to the main thread, and reports through LiveData fields that
 * the screen observes: progress flags, error text, the sorted tip list and comment results. The
 * stored user must be loaded before any tip call, because each one reads its authorization key. As
 * TipView's action delegate, it turns taps either into network calls or into one-shot navigation
 * events.
 */
package com.draravio.ftnshub.feature.tips

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDao
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.TipsContent
import com.draravio.ftnshub.utils.SingleLiveEvent
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log
import com.draravio.ftnshub.views.tipViews.TipView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class TipsViewModel( dataManager: DataManager? = null): ViewModel() , TipView.TipActionsDelegate {
    private val disposables : CompositeDisposable by lazy {
        CompositeDisposable()
    }
    // Local user database
    private val userDatabase: UserDao by lazy { UserDatabase.getUserDatabase().userDao() }
    /**
     * Set only by a successful getUserFromDatabase; a tip call made before that fails with an
     * uninitialized-property error, not a network error.
     */
    lateinit var user: User
    private var dataManager: DataManager? = null

    private val _error  = MutableLiveData<String>()
    val error:LiveData<String> = _error
    private val _success = MutableLiveData<Int>()
    val success:LiveData<Int> =_success
    private val _inProgress  = MutableLiveData<Boolean>()
    val inProgress:LiveData<Boolean> = _inProgress
    private val _addingReplyProgress  = MutableLiveData<Boolean>()
    val addingReplyProgress:LiveData<Boolean> = _addingReplyProgress
    private val _tipsResult = MutableLiveData<List<TipsContent>>()
    val tipsResult : LiveData<List<TipsContent>> = _tipsResult
    /**
     * Holds the text, a reply flag and the parent comment id; a top-level comment posts false and
     * an empty id, a reply posts true and its parent's id.
     */
    private val _detailedTipCommentData = MutableLiveData<Triple<String,Boolean,String>>()
    val detailedTipCommentData : LiveData<Triple<String,Boolean,String>> = _detailedTipCommentData
    private val _voteError = MutableLiveData<String>()
    val voteError : LiveData<String> = _voteError
    private val _mediaViewing = SingleLiveEvent<Pair<String?,String?>>()
    /**
     * The pair is ordered (type, url), the reverse of the argument order in viewTipMedia.
     */
    val mediaViewing : LiveData<Pair<String?,String?>> = _mediaViewing
    val userReady = SingleLiveEvent<Boolean>()
    private val _openProfileScreen = SingleLiveEvent<String>()
    val openProfileScreen : LiveData<String> = _openProfileScreen
    private val _showReportModal = MutableLiveData<String>()
    val showReportModal : LiveData<String> = _showReportModal

    /**
     * Whatever is passed to the constructor, dataManager ends up as a new DataManager instance
     * before the user lookup starts.
     */
    init {
        this.dataManager = dataManager
        this.dataManager= DataManager()
        getUserFromDatabase()
    }
    /**
     * Passing true chains straight into getAllTips, so the progress flag stays on from the lookup
     * through the tip download. A failed lookup is only logged, so inProgress keeps the true
     * posted here and userReady is never posted.
     */
    fun getUserFromDatabase(loadAllTips:Boolean = false){
        _inProgress.postValue(true)
        disposables.add(userDatabase.getUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError ={
                    log(this,"User Not Found in Database")
                },
                onSuccess = {
                    user = it
                    userReady.postValue(true)
                    if (loadAllTips) getAllTips(true)
                    else _inProgress.postValue(false)
                }
            ))
    }
    /**
     * Shows the progress flag only when isWithLoading is true, so a caller can refresh quietly.
     */
    private fun getAllTips(isWithLoading : Boolean = true) {
        if (isWithLoading) _inProgress.postValue(true)
        disposables.add(dataManager!!.getAllTips(user.authorizationKey!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    if (isWithLoading) _inProgress.postValue(false)
                    _error.postValue(getErrorMessageRetrofit(it))
                },
                onSuccess = {response->
                    if (isWithLoading) _inProgress.postValue(false)
                    _tipsResult.postValue(response.body.filter { it.article !=null }.sortedByDescending { it.votesCount()})
                }
            ))
    }
    private fun addVoteToTip(tipId : String, voteType:String){
        disposables.add(dataManager!!.addATipVote(user.authorizationKey!!,tipId,voteType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    _error.postValue(getErrorMessageRetrofit(it))
                    _voteError.postValue(tipId)
                },
                onSuccess = {
                    _success.postValue(1)
                }
            ))
    }
    private fun addCommentToTip(tipId : String, commentContent: String) {
        // Uses its own progress flag rather than inProgress, so adding a comment does not trigger
        // the screen-wide progress indicator.
        _addingReplyProgress.postValue(true)
        disposables.add(dataManager!!.addCommentOrReply(user.authorizationKey!!,tipId,commentContent)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    _addingReplyProgress.postValue(false)
                    _error.postValue(getErrorMessageRetrofit(it))
                },
                onSuccess = {
                    _addingReplyProgress.postValue(false)
                    _detailedTipCommentData.postValue(Triple(commentContent,false,""))
                    _success.postValue(1)
                }
            ))
    }

    private fun addReplyToTip(tipId : String,parentCommentId:String, commentContent: String) {
        // Unlike addCommentToTip, a reply drives the screen-wide inProgress flag.
        _inProgress.postValue(true)
        // The same endpoint call as for comments; the true flag and parentCommentId make it a
        // reply.
        disposables.add(dataManager!!.addCommentOrReply(user.authorizationKey!!, tipId, commentContent,true,parentCommentId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    _inProgress.postValue(false)
                    _error.postValue(getErrorMessageRetrofit(it))
                },
                onSuccess = {
                    _inProgress.postValue(false)
                    _detailedTipCommentData.postValue(Triple(commentContent,true,parentCommentId))
                    _success.postValue(1)
                }
            ))
    }

    override fun viewTipAuthor(authorId: String?) {
        _openProfileScreen.postValue(authorId)
    }

    override fun voteClicked(tipId: String, voteType: String) {
        addVoteToTip(tipId,voteType)
    }

    override fun addComment(tipId: String, commentContent: String?) {
        // A null comment fails right here on the caller's thread and never reaches the network.
        if (commentContent ==null) throw NullPointerException()
        addCommentToTip(tipId,commentContent)
    }

    override fun viewTipMedia(mediaUrl: String?, type: String?) {
        // Only emits an event; opening the viewer is left to whatever observes mediaViewing.
        _mediaViewing.postValue(Pair(type,mediaUrl))
    }

    override fun addReply(tipId: String, parentId: String, replayContent: String) {
        addReplyToTip(tipId, parentId, replayContent)
    }

    override fun addReport(tipId: String) {
        // Passes the tip id to the screen, which shows the report dialog.
        _showReportModal.postValue(tipId)
    }

    override fun commentVoteClicked(commentId: String) {
        // Comment votes are not handled on this screen
    }
}
