/*
 * Backs the program details screen. On creation it loads the stored user from the local database
 * and, once that succeeds and a file id is set, fetches the program plan with the user's
 * authorization key. Screen actions arrive through the delegate overrides: some only post
 * navigation events, others call DataManager for video URLs, task updates or notes. Each request
 * runs on the io scheduler, delivers on the main thread, joins one CompositeDisposable and reports
 * through LiveData. Methods reading the lateinit user need the database load to have succeeded
 * first.
 */
package com.draravio.ftnshub.feature.program.plan

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDao
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.AddProgramWeek
import com.draravio.ftnshub.data.models.NutritionFactEntries
import com.draravio.ftnshub.data.models.NutritionFactResponse
import com.draravio.ftnshub.utils.emptyErrorMsg
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers.io

/**
 * A non-empty forcedUserType replaces the user's own type when requesting the program plan. With
 * hasUser false the user is never loaded, so any call that reads user throws
 * UninitializedPropertyAccessException.
 */
class ProgramDetailsViewModel(
    private var dataManager: DataManager? = null,
    var fileId: String = "",
    val hasUser: Boolean = true,
    private var forcedUserType: String = "",
) : ViewModel(),
    ProgramDetailsFragment.ProgramActionsDelegate {

    /**
     * Assigned only in the success callback of getUserFromDatabase and read by every request that
     * needs the authorization key.
     */
    private lateinit var user: User
    /**
     * Created lazily on first request and disposed in onCleared.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    private val userDatabase: UserDao by lazy {
        UserDatabase.getUserDatabase().userDao()
    }

    private val _success = MutableLiveData<String>()
    val success: LiveData<String> = _success

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    private val _inProgress = MutableLiveData<Boolean>()
    val inProgress: LiveData<Boolean> = _inProgress

    private val _videoUrls = MutableLiveData<String>()
    val videoUrls: LiveData<String> = _videoUrls

    /**
     * Holds itemId, title and description in that order, as posted by addNoteAndWeight.
     */
    private val _openNoteScreen = MutableLiveData<Triple<String, String, String>>()
    val openNoteScreen: LiveData<Triple<String, String, String>> = _openNoteScreen

    private val _openFactsScreen = MutableLiveData<Boolean>()
    val openFactsScreen: LiveData<Boolean> = _openFactsScreen

    private val _nutritionFacts = MutableLiveData<List<NutritionFactEntries>>()
    val nutritionFacts: LiveData<List<NutritionFactEntries>> = _nutritionFacts

    private val _programPlan = MutableLiveData<List<AddProgramWeek>>()
    val programPlan: LiveData<List<AddProgramWeek>> = _programPlan

    init {
        // Runs before the user load, so any DataManager passed to the constructor is always
        // replaced here.
        dataManager = DataManager()
        if (hasUser) {
            getUserFromDatabase()
        }
    }

    /**
     * Loading the plan is chained to the user lookup because getProgramDetails needs the user's
     * key and type. A failed lookup is only logged, leaving user unset.
     */
    private fun getUserFromDatabase() {
        disposables.add(
            userDatabase.getUser()
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribeBy(
                    onError = {
                        log(this, "User Not Found in Database")
                        // No such user or there is an error talking to database
                    },
                    onSuccess = {
                        user = it
                        if (fileId.isNotEmpty())
                            getProgramDetails(forcedUserType)
                    },
                )
        )
    }

    /**
     * Spaces are stripped before the query, so "brown rice" is sent as "brownrice". The reply is
     * plain text whose prefix is removed case-insensitively before parsing; a null parse result
     * posts nothing.
     */
    fun getNutritionFacts(searchValue: String) {
        // Only this method sets the flag to true; the other requests only clear it when they
        // finish.
        _inProgress.postValue(true)
        disposables.add(
            dataManager!!.getNutritionFacts(searchValue.replace(" ", ""))
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribeBy(
                    onError = {
                        _inProgress.postValue(false)
                        _error.postValue(it.getErrorMessageRetrofit())
                        log(this, "Fact error!")
                    },
                    onSuccess = {
                        _inProgress.postValue(false)
                        val newText = it.replace("OK `+`json ", "", true)
                        makeNutritionResponse(newText)
                            ?.let { response ->
                                _nutritionFacts.postValue(response.entries)
                            }
                    }
                )
        )

    }

    /**
     * Builds a new Moshi instance with Kotlin reflection support on each call and parses the whole
     * string as one NutritionFactResponse.
     */
    private fun makeNutritionResponse(response: String): NutritionFactResponse? {
        val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(NutritionFactResponse::class.java)
        return adapter.fromJson(response)
    }

    /**
     * Reached through openVideo; the response body is posted to videoUrls for the screen to play.
     */
    private fun getVideoUrl(videoId: String) {
        disposables.add(
            dataManager!!.getVideoUrl(user.authorizationKey!!, videoId)
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribeBy(
                    onError = {
                        _inProgress.postValue(false)
                        _error.postValue(it.getErrorMessageRetrofit())
                        log(this, "Note error!")
                    },
                    onSuccess = {
                        _inProgress.postValue(false)
                        _videoUrls.postValue(it.body)
                    }
                )
        )
    }

    /**
     * A successful update only clears the progress flag and posts no data, so the screen keeps its
     * own state of the item.
     */
    private fun updateTask(itemChangedId: String) {
        disposables.add(
            dataManager!!.updateTask(user.authorizationKey!!, itemChangedId)
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribeBy(
                    onError = {
                        _inProgress.postValue(false)
                        _error.postValue(it.getErrorMessageRetrofit())
                        log(this, "Note error!")
                    },
                    onSuccess = {
                        _inProgress.postValue(false)
                    }
                )
        )

    }

    /**
     * The parameter shadows the field of the same name. An empty value falls back to user.type, so
     * "" with a user of type "coach" sends "coach".
     */
    private fun getProgramDetails(forcedUserType: String) {
        disposables.add(
            dataManager!!.getProgramDetails(
                user.authorizationKey!!,
                fileId,
                forcedUserType.ifEmpty {
                    user.type
                }
            )
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribeBy(
                    onError = {
                        _inProgress.postValue(false)
                        _error.postValue(it.getErrorMessageRetrofit())
                        log(this, "Note error!")
                    },
                    onSuccess = {
                        _inProgress.postValue(false)
                        _programPlan.postValue(it.body)
                    }
                )
        )

    }

    /**
     * The reply is checked as text: success only when it contains "Sent successfully" in any
     * letter case; any other reply posts the generic message from emptyErrorMsg.
     */
    fun sendNoteToServer(itemChangedId: String, noteText: String, bestWeight: String) {
        disposables.add(
            dataManager!!.addNoteToProgram(user.authorizationKey!!, itemChangedId, noteText, bestWeight)
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribeBy(
                    onError = {
                        _inProgress.postValue(false)
                        _error.postValue(it.getErrorMessageRetrofit())
                        log(this, "Note error!")
                    },
                    onSuccess = {
                        _inProgress.postValue(false)
                        if (it.contains("Sent successfully", true))
                            _success.postValue("Note added successfully.")
                        else
                            _error.postValue("".emptyErrorMsg())
                    }
                )
        )
    }

    override fun openVideo(videoId: String) {
        getVideoUrl(videoId)
    }

    /**
     * Only opens the note screen; the note itself goes out later through sendNoteToServer.
     */
    override fun addNoteAndWeight(itemId: String, title: String, description: String) {
        _openNoteScreen.postValue(Triple(itemId, title, description))
    }

    override fun updateItem(itemId: String) {
        updateTask(itemId)
    }

    /**
     * Posts a one-shot event; no facts are fetched until getNutritionFacts is called with a search
     * value.
     */
    override fun openNutritionFacts() {
        _openFactsScreen.postValue(true)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels pending requests, so no callback posts to LiveData after the ViewModel
        // is cleared.
        disposables.dispose()
    }
}
