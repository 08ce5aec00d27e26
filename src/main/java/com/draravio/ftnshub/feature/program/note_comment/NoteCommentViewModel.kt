/*
 * Loads the signed-in user from the local database, then fetches the note comments tied to
 * secondUserId and lets the screen post new ones. Control runs from init to getUserFromDatabase,
 * and a successful read starts getComments, whose result fills chatList. Each network call sets
 * inProgress to true and back to false when it finishes, and failures go to error. All
 * subscriptions share one CompositeDisposable, which is disposed in onCleared.
 */
package com.draravio.ftnshub.feature.program.note_comment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDao
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.NotesCommentMode
import com.draravio.ftnshub.utils.emptyErrorMsg
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class NoteCommentViewModel(
    private var dataManager: DataManager? = null,
    private val secondUserId: String,
) : ViewModel() {
    /**
     * This is assigned only in the onSuccess of getUserFromDatabase; until then it is null and
     * requests go with the key "X".
     */
    private var user:User? = null
    /**
     * Created on first use by getUserFromDatabase, and shared by every request so onCleared can
     * cancel them all at once.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    private val userDatabase: UserDao by lazy { UserDatabase.getUserDatabase().userDao() }
    private val _success = MutableLiveData<Boolean>()
    val success: LiveData<Boolean> = _success
    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error
    private val _inProgress = MutableLiveData<Boolean>()
    val inProgress: LiveData<Boolean> = _inProgress
    /**
     * Each successful fetch replaces the whole list with the response body; nothing is merged with
     * the earlier value.
     */
    private val _chatList = MutableLiveData<List<NotesCommentMode>>()
    val chatList: LiveData<List<NotesCommentMode>> = _chatList

    init{
        // Any dataManager passed to the constructor is overwritten here, so the later
        // dataManager!! calls always find it set; it must be assigned before getUserFromDatabase,
        // whose success path calls getComments.
        dataManager = DataManager()
        getUserFromDatabase()
    }

    fun getUserFromDatabase(){
        // If the user cannot be read, an error is posted and comments are never loaded.
        disposables.add(
            userDatabase.getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _error.postValue(emptyErrorMsg(""))
                        log("User Not Found in Database")
                    },
                    onSuccess = {
                        user= it
                        getComments()
                    }
                )
        )
    }
    private fun getComments() {
        _inProgress.postValue(true)
        disposables.add(
            dataManager!!.getNoteComments(user?.authorizationKey?:"X" ,secondUserId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _inProgress.postValue(false)
                        // An empty chat is not reported as an error
                        if(!getErrorMessageRetrofit(it).contains("No chat found")) {
                            _error.postValue(getErrorMessageRetrofit(it))
                        }
                        log("Comment error!")
                    },
                    onSuccess = {
                        _inProgress.postValue(false)
                        _chatList.postValue(it.body)
                    })
        )
    }
    /**
     * Before user is loaded, this sends the key "X", which the server refuses.
     */
    fun sendComment(notificationId:String,comment: String) {
        _inProgress.postValue(true)
        disposables.add(
            dataManager!!.sendNoteComment(user?.authorizationKey?:"X", secondUserId ,notificationId,comment)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _inProgress.postValue(false)
                        _error.postValue(getErrorMessageRetrofit(it))
                        log("Comment error!")
                    },
                    onSuccess = {
                        _inProgress.postValue(false)
                        if(it.contains("Comment Sent successfully", true)) {
                            // Success is reported only when the reply text contains this phrase,
                            // compared ignoring case; the list is then fetched again so chatList
                            // includes the new comment.
                            _success.postValue(true)
                            getComments()
                        }else{
                            // Any other reply, even one with no error, is treated as a failure and
                            // gets the generic message.
                            _error.postValue(emptyErrorMsg(""))
                        }
                    })
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops pending database and network callbacks, so they no longer post to
        // LiveData after the view model is gone.
        disposables.dispose()
    }
}
