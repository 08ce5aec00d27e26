/*
 * Loads expert lists for a screen. It first reads the stored user from the local database to get
 * an authorization key, then fetches either a page of experts or the top experts, and it can also
 * run keyword searches. Each request runs on Schedulers.io and delivers on the main thread into
 * LiveData that the view observes, together with a loading value. All subscriptions go into one
 * CompositeDisposable. The key has to be loaded before any network call, so the database read
 * starts at construction.
 */
package com.draravio.ftnshub.feature.expert

import android.view.View

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.Expert
import com.draravio.ftnshub.data.models.ExpertResponse
import com.draravio.ftnshub.data.models.TopExpertsResponse
import com.draravio.ftnshub.data.remote.expert.ExpertService
import com.draravio.ftnshub.utils.log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class ExpertViewModel : ViewModel() {

    private val disposables by lazy { CompositeDisposable() }
    private val service by lazy { ExpertService() }
    private val userDatabase by lazy { UserDatabase.userDatabase.userDao() }
    /**
     * Set only by the database read in getUserFromDatabase; calling getExperts, getTopExperts or
     * searchExpert before that read succeeds throws UninitializedPropertyAccessException.
     */
    private lateinit var authKey: String

    private val _experts = MutableLiveData<ExpertResponse>()
    val experts: MutableLiveData<ExpertResponse>
        get() = _experts

    private val _topExperts = MutableLiveData<TopExpertsResponse>()
    val topExperts: LiveData<TopExpertsResponse>
        get() = _topExperts

    private val _searchExperts = MutableLiveData<List<Expert>>()
    val searchExperts: LiveData<List<Expert>>
        get() = _searchExperts

    /**
     * Holds View.VISIBLE or View.GONE, so the view can apply it directly as a loader's visibility.
     */
    private val _loading = MutableLiveData<Int>()
    val loading: LiveData<Int>
        get() = _loading

    val removeLottieAnimation = MutableLiveData<Boolean>()

    init {
        // Starts the first load, page 1 of experts, as soon as the ViewModel exists.
        getUserFromDatabase()
    }

    /**
     * Shows the loader, reads the stored user, then makes one request with the loader: page 1 of
     * experts, or top experts when loadTopExperts is true. If the read fails, only a log entry is
     * written.
     */
    fun getUserFromDatabase(loadTopExperts: Boolean = false) {
        _loading.value = View.VISIBLE
        disposables.add(
            userDatabase.getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { log("User Not Found in Database") },
                    onSuccess = {
                        authKey = it.authorizationKey!!
                        if (!loadTopExperts) getExperts(1, true) else getTopExperts(true)
                    }
                )
        )
    }

    /**
     * When withLoading is true, the loader is shown here and hidden on either outcome; when it is
     * false, the loader is left alone. Each success replaces the whole experts value with the
     * returned page rather than adding to earlier pages.
     */
    fun getExperts(pageNumber: Int, withLoading: Boolean = false) {
        if (withLoading) _loading.value = View.VISIBLE
        disposables.add(
            service.getExperts(authKey, "AlialaApp", pageNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        if (withLoading) _loading.value = View.GONE
                        log("Failed to get experts from network")
                    },
                    onSuccess = {
                        if (withLoading) _loading.value = View.GONE
                        _experts.value = it
                    }
                )
        )
    }

    /**
     * Reached only through getUserFromDatabase with loadTopExperts true, after authKey is set.
     */
    private fun getTopExperts(withLoading: Boolean = false) {
        if (withLoading) _loading.value = View.VISIBLE
        disposables.add(
            service.getTopExperts(authKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        if (withLoading) _loading.value = View.GONE
                        log("Failed to get experts from network")
                    },
                    onSuccess = {
                        if (withLoading) _loading.value = View.GONE
                        _topExperts.postValue(it)
                    }
                )
        )
    }

    /**
     * Hides the loader on either outcome without ever showing it, so a caller that wants a loader
     * must set it before calling. On failure it publishes an empty list, which clears earlier
     * results instead of leaving them on screen.
     */
    fun searchExpert(keyword: String) {
        disposables.add(
            service.searchExpert(authKey, "AlialaApp", keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _loading.value = View.GONE
                        _searchExperts.value = emptyList()
                        log("Failed to search expert from network")
                    },
                    onSuccess = {
                        _loading.value = View.GONE
                        _searchExperts.value = it.experts
                    }
                )
        )
    }

    override fun onCleared() {
        // Disposes any request still in flight, so no callback writes to LiveData after the
        // ViewModel is cleared.
        disposables.clear()
        super.onCleared()
    }
}
