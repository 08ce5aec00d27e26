/*
 * Backs a share-plan screen. On creation it reads the stored user from the local database, then
 * uses that user's authorization and security keys to fetch premium users over the network. Each
 * request runs on the IO scheduler and delivers its result on the main thread. Results reach
 * observers through LiveData for loading state, the premium user list, and success or error
 * messages. All subscriptions share one CompositeDisposable.
 */
package com.draravio.ftnshub.subfeatures.shareplanmodal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDao
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.PremiumUser
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class SharePlanViewModel(
    private var dataManager: DataManager? = null
) : ViewModel() {

    /**
     * Set only when the database read succeeds. Reading it before then throws, so sharePlanToUser
     * depends on that load having finished.
     */
    private lateinit var user: User

    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    private val userDatabase: UserDao by lazy { UserDatabase.userDatabase.userDao() }

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _premiumUser = MutableLiveData<List<PremiumUser>>()
    val premiumUser: LiveData<List<PremiumUser>> = _premiumUser

    private val _successMessage = MutableLiveData<String>()
    val successMessage: LiveData<String> = _successMessage

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    init {
        dataManager = DataManager()
        getUserFromDatabase()
    }

    fun sharePlanToUser(bookingId: String, fileNameId: String) {
        // Loading goes true here and back to false in both callbacks, so the indicator clears on
        // success and on failure alike.
        _loading.postValue(true)
        disposables.add(
            dataManager!!.sharePlanToUser(
                user.authorizationKey!!,
                user.securityKey!!,
                bookingId,
                fileNameId
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _loading.postValue(false)
                        _errorMessage.postValue(it.getErrorMessageRetrofit())
                    },
                    onSuccess = {
                        _loading.postValue(false)
                        _successMessage.postValue(it.message)
                    }
                )
        )
    }

    /**
     * Needs user set with both keys non-null, since the !! operators throw otherwise. A failure
     * posts an empty list, so observers still get a list to render.
     */
    private fun getPremiumUsers() {
        _loading.postValue(true)
        disposables.add(
            dataManager!!.getPremiumUsers(
                user.authorizationKey!!,
                user.securityKey!!
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _loading.postValue(false)
                        _premiumUser.postValue(emptyList())
                    },
                    onSuccess = {
                        _loading.postValue(false)
                        _premiumUser.postValue(it.body)
                    }
                )
        )
    }

    /**
     * The premium user fetch starts only from the success branch, because it reads the keys of the
     * user assigned just before it. A failed read only logs, so no list is loaded.
     */
    private fun getUserFromDatabase() {
        disposables.add(
            userDatabase.getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        log("User Not Found in Database")
                    },
                    onSuccess = {
                        user = it
                        getPremiumUsers()
                    }
                )
        )
    }

    override fun onCleared() {
        // Disposes pending subscriptions so no callback posts to LiveData after the ViewModel is
        // cleared.
        disposables.clear()
        super.onCleared()
    }
}
