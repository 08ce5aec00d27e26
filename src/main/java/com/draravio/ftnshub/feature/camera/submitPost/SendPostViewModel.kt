/*
 * Uploads a post through DataManager.sharePost using the stored user's authorization key, and
 * reports progress, failure and success through three LiveData that SendPostActivity observes. On
 * creation it loads the user from UserDatabase on the io scheduler and delivers the result on the
 * main thread. sendPostToServer needs that key first, then sets inProgress to true and subscribes
 * to sharePost. Both outcomes reset inProgress before posting success or error. Every subscription
 * goes into one CompositeDisposable.
 */
package com.draravio.ftnshub.feature.camera.submitPost

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.draravio.ftnshub.App
import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.R
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class SendPostViewModel(
    private var dataManager: DataManager? = null
): ViewModel(){
    /**
     * This holds both the getUser and the sharePost subscriptions.
     */
    private val disposables by lazy { CompositeDisposable() }
    private val userDatabase by lazy { UserDatabase.getUserDatabase().userDao() }
    private lateinit var user: User
    /**
     * This is assigned only in the onSuccess branch of getUserFromDatabase, so it stays
     * uninitialized if the lookup fails.
     */
    private lateinit var authKey: String

    private val _error = MutableLiveData<String>()
    val error : LiveData<String> = _error
    /**
     * This carries the string resource id of the confirmation message.
     */
    private val _success = MutableLiveData<Int>()
    val success : LiveData<Int> = _success
    private val _inProgress = MutableLiveData<Boolean>()
    val inProgress : LiveData<Boolean> = _inProgress


    /**
     * authKey is filled in asynchronously by this lookup. Until it has succeeded, sendPostToServer
     * sends nothing and reports an error.
     */
    init {
        dataManager = DataManager()
        getUserFromDatabase()
    }


    fun sendPostToServer(postData: Triple<String, String, String>?){
        // The isInitialized check prevents UninitializedPropertyAccessException while the lookup
        // is pending or after it failed.
        if (!::authKey.isInitialized) {
            // This uses setValue, not postValue, so it must run on the main thread; the activity
            // calls it from a click listener.
            _error.value = App.application.getString(R.string.error_unspecified)
            return
        }
        _inProgress.postValue(true)
        // A null Triple or a null component is sent as "X".
        disposables.add(
            dataManager!!.sharePost(
                authKey, postData?.first?:"X", postData?.second?:"X", postData?.third?:"X")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onSuccess = {
                        _inProgress.postValue(false)
                        _success.postValue(R.string.post_created_successfully)
                    },
                    onError = {
                        _inProgress.postValue(false)
                        _error.postValue(getErrorMessageRetrofit(it))
                        log(this, "failed to get share post")
                    }
                )
        )
    }


    /**
     * This runs once, from init; nothing retries it later.
     */
    private fun getUserFromDatabase(){
        disposables.add(userDatabase.getUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    user = it
                    authKey = user.authorizationKey!!
                },
                onError = {
                    log(this, "User Not Found in Database")
                }
            ))
    }

}
