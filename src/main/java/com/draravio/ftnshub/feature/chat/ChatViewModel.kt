/*
 * Drives a one-to-one chat screen. On creation it reads the stored user from the local user
 * database, keeps that user's authorization key, and then fetches the chat history with
 * otherUserId into chatModel. Sending a text or media message posts it with the user's id, and a
 * reply containing "Chat" triggers a new history fetch, so the list refreshes after each send.
 * Work runs on the io scheduler and results are observed on the main thread, with failures going
 * to error and loading state to inProgress. Every subscription lives in one CompositeDisposable
 * that onCleared releases.
 */
package com.draravio.ftnshub.feature.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.ChatModel
import com.draravio.ftnshub.utils.emptyErrorMsg
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class ChatViewModel(dataManager: DataManager? = null, val otherUserId: String?) : ViewModel() {

    private var dataManager: DataManager? = dataManager
    /**
     * Holds every subscription this model starts, so that onCleared can cancel them all at once.
     */
    private val disposables by lazy {
        CompositeDisposable()
    }

    private val userDatabase by lazy {
        UserDatabase.getUserDatabase().userDao()
    }
    /**
     * Set only when the database read in getUserFromDatabase succeeds. Calling either send method
     * before then throws an uninitialized-property exception, because both read user.id.
     */
    private lateinit var user: User

    /**
     * Taken from the stored user's authorizationKey with !!, so a stored user without a key throws
     * at that point instead of fetching history.
     */
    private lateinit var authKey: String

    // Chat History Entry
    private val _chatModel = MutableLiveData<List<ChatModel>>()
    val chatModel: LiveData<List<ChatModel>> = _chatModel

    // Error State
    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    // Success State
    private val _success = MutableLiveData<Int>()
    val success: LiveData<Int> = _success

    // Progress State
    private val _inProgress = MutableLiveData<Boolean>()
    val inProgress: LiveData<Boolean> = _inProgress

    /**
     * The user lookup must finish before the history request, because getChatHistory needs
     * authKey. For that reason, the history fetch is chained inside the lookup's success callback
     * rather than called here.
     */
    init {
        this.dataManager = DataManager()
        getUserFromDatabase()
    }

    private fun getUserFromDatabase() {
        _inProgress.postValue(true)
        disposables.add(userDatabase.getUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    log("User Not Found in Database")
                },
                onSuccess = { userResponse ->
                    user = userResponse
                    authKey = userResponse.authorizationKey!!

                    getChatHistory(otherUserId)
                })
        )
    }


    /**
     * Does nothing when secondUserId is null. Otherwise it sends authKey and the other user's id,
     * and on success it replaces the whole chatModel list with the response body.
     */
    private fun getChatHistory(secondUserId: String?) {
        secondUserId?.let {
            disposables.add(dataManager!!.getChatHistory(authKey, "AlialaApp", it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { throwable ->
                        _inProgress.postValue(false)
                        _error.postValue(getErrorMessageRetrofit(throwable))
                        log("failed to get expert profile")
                    },
                    onSuccess = { response ->
                        _inProgress.postValue(false)
                        _chatModel.postValue(response.body)
                    }))
        }
    }

    /**
     * Requires a loaded user and non-null otherUserId and message; the !! operators throw on a
     * null before any request is made.
     */
    fun sendTextMessage(message: String?) {
        disposables.add(
            dataManager!!.sendTextMessage(user.id, otherUserId!!, "AlialaApp", message!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { throwable ->
                        _inProgress.postValue(false)
                        _error.postValue(getErrorMessageRetrofit(throwable))
                        log("failed to get expert profile")
                    },
                    onSuccess = {
                        _inProgress.postValue(false)
                        if (it.contains("Chat", true)){
                            // Reached when the server's reply contains "Chat" in any letter case,
                            // for example "chat saved". Refetching the full history makes the new
                            // message appear in chatModel.
                            getChatHistory(otherUserId)
                        }else{
                            // Error Message
                            _error.postValue(emptyErrorMsg(""))
                        }
                    }
                )
        )
    }

    /**
     * Same flow as sendTextMessage: it uploads the media path and type, then refetches the history
     * when the reply contains "Chat".
     */
    fun sendMediaMessageToServer(mediaPath : String, mediaType: String) {
        disposables.add(
            dataManager!!.sendMediaMessage(user.id, otherUserId!!, "AlialaApp", mediaPath, mediaType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { throwable ->
                        _inProgress.postValue(false)
                        _error.postValue(getErrorMessageRetrofit(throwable))
                        log("failed to get expert profile")
                    },
                    onSuccess = {
                        _inProgress.postValue(false)
                        if (it.contains("Chat", true)){
                            getChatHistory(otherUserId)
                        }else{
                            // Error Message
                            _error.postValue(emptyErrorMsg(""))
                        }
                    }
                )
        )
    }


    /**
     * Disposing stops pending database and network callbacks from posting to LiveData after the
     * model is gone.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }


}
