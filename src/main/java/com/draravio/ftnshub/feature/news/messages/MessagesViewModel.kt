/*
 * Loads the stored user from the local database and then fetches that user's chat list, exposing
 * the chats, progress flag, error text and chat-open requests as LiveData. The database read and
 * the network call both run on the io scheduler and deliver results on the main thread. Chats are
 * requested only after the user lookup succeeds, because the request needs that user's
 * authorization key. Every subscription goes into one CompositeDisposable, which is disposed when
 * the ViewModel is cleared.
 */
package com.draravio.ftnshub.feature.news.messages

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.ChatInfo
import com.draravio.ftnshub.data.models.ChatListResponse
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class MessagesViewModel(private var dataManager: DataManager? = null) : ViewModel(),
    MessagesFragment.MessagesActionDelegate {

    private val disposables by lazy { CompositeDisposable() }

    private val userDatabase by lazy { UserDatabase.getUserDatabase().userDao() }
    /**
     * Assigned only in the database success callback, which is also the only caller of
     * getUserChats.
     */
    private lateinit var user: User

    private val chats = MutableLiveData<List<ChatInfo>>().apply { }
    val chat: LiveData<List<ChatInfo>> = chats

    private val _success = MutableLiveData<String>().apply { }
    val success: LiveData<String> = _success

    private val _error = MutableLiveData<String>().apply { }
    val error: LiveData<String> = _error

    private val progress = MutableLiveData<Boolean>().apply { }
    val inProgress: LiveData<Boolean> = progress

    private val chatScreenResponse = MutableLiveData<Pair<String, String>>().apply { }
    val openChatScreen: LiveData<Pair<String, String>> = chatScreenResponse
    // <User 2 ID, User 2 IMAGE>

    init {
        dataManager = DataManager()
        getUserFromDatabase()
    }

    fun getUserFromDatabase() {
        disposables.add(userDatabase.getUser().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                log(this, "User Not Found in Database")
            }, onSuccess = {
                user = it
                getUserChats()
            })
        )
    }

    private fun getUserChats() {
        // Progress is reset to false in both the error and the success branch below.
        progress.postValue(true)
        // When the user has no authorization key, the literal "X" is sent in its place.
        disposables.add(
            dataManager!!.getUserChats(user.authorizationKey ?: "X")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    progress.postValue(false)
                    _error.postValue(getErrorMessageRetrofit(it))
                    log(this, "Comment error!")
                }, onSuccess = { response: ChatListResponse ->
                    progress.postValue(false)
                    chats.postValue(response.body)
                })
        )
    }

    /**
     * Emits the other user's id and image as one pair for observers of openChatScreen.
     */
    override fun openChat(user2Id: String, user2Image: String) {
        this.chatScreenResponse.postValue(Pair(user2Id, user2Image))
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any pending database or chat request, so their callbacks no longer post values
        // here.
        disposables.dispose()
    }

}
