/*
 * Loads the stored user from the local user DAO on an IO thread and keeps it in `user`. It can
 * then fetch free workout plans with that user's authorization key, keep only public ones, sort
 * them by vote count and publish them through LiveData. Both network calls read `user`, so
 * `getUserFromDatabase` must succeed before plans are fetched or votes are sent. Requests to open
 * program details are routed by type to one of two events. All subscriptions share one container,
 * which is cleared when the ViewModel is destroyed.
 */
package com.draravio.ftnshub.feature.freeworkout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDao
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.remote.expert.ExpertService
import com.draravio.ftnshub.feature.expert.expertDetails.plans.ExpertDetailsPlansFragment
import com.draravio.ftnshub.feature.profile.programs.ProgramActionsDelegate
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log
import com.draravio.ftnshub.utils.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class FreeWorkoutsViewModel(private var expertService: ExpertService? = null) :
                            ViewModel(), ProgramActionsDelegate, ExpertDetailsPlansFragment.WorkoutActionsDelegate {

    /**
     * Every Rx subscription is added here so that `onCleared` can cancel work still in flight.
     */
    private val disposables by lazy { CompositeDisposable() }
    private val userDatabase: UserDao by lazy { UserDatabase.userDatabase.userDao() }
    /**
     * Assigned only in the success branch of `getUserFromDatabase`. Reading it before then throws
     * `UninitializedPropertyAccessException`, and `getAllFreePlans` and `addVoteToPlan` both read
     * it.
     */
    lateinit var user: User



    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    private val _success = MutableLiveData<Int>()
    val success: LiveData<Int> = _success

    private val _inProgress = MutableLiveData<Boolean>()
    val inProgress: LiveData<Boolean> = _inProgress

    private val _freePlans = MutableLiveData<List<com.draravio.ftnshub.data.models.WorkoutDetails>>()
    val freePlans: LiveData<List<com.draravio.ftnshub.data.models.WorkoutDetails>> = _freePlans

    private val _openProgramDetails = SingleLiveEvent<Triple<String, String, String>>()
    val openProgramDetails: LiveData<Triple<String, String, String>> = _openProgramDetails

    private val _openNutritionDetails = SingleLiveEvent<Triple<String, String, String>>()
    val openNutritionDetails: LiveData<Triple<String, String, String>> = _openNutritionDetails

    init {
        // A fresh service replaces whatever was passed to the constructor
        expertService = ExpertService()
    }


    /**
     * With `loadAllWorkouts` true, the spinner is shown and the plan fetch starts once the user is
     * stored. With false, the user is only cached. On error, the spinner is cleared whatever the
     * flag was.
     */
    fun getUserFromDatabase(loadAllWorkouts: Boolean = false) {
        if (loadAllWorkouts) _inProgress.postValue(true)
        disposables.add(userDatabase.getUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    _inProgress.postValue(false)
                    log(this, "User Not Found in Database")
                },
                onSuccess = {
                    user = it
                    if (loadAllWorkouts) {
                        getAllFreePlans()
                    }
                }
            )
        )
    }


    /**
     * When `isWithLoading` is false, the spinner is left untouched on start, success and error.
     * For example, public plans with 3 and 7 votes and one non-public plan are published as the
     * 7-vote plan, then the 3-vote plan. If the response body is null, null is posted.
     */
    private fun getAllFreePlans(isWithLoading : Boolean = true) {
        if (isWithLoading) _inProgress.postValue(true)

        disposables.add(
            expertService!!.getFreePlans(user.authorizationKey!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { if (isWithLoading) _inProgress.postValue(false); _error.postValue(it.getErrorMessageRetrofit()) },
                    onSuccess = {
                        if (isWithLoading) _inProgress.postValue(false)

                        _freePlans.postValue(
                            it.body?.filter { workout -> workout.file.`public` }
                                ?.sortedByDescending { workout ->
                                    workout.votesCount()
                                }
                        )

                    }
                )
        )
    }

    /**
     * Each successful vote posts the same value 1, so observers react to the update itself, not to
     * the number. `freePlans` is not reloaded here.
     */
    private fun addVoteToPlan(planId: String, voteType: String) {
        disposables.add(
            expertService!!.addVoteToWorkout(user.authorizationKey!!, planId, voteType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { _error.postValue(it.getErrorMessageRetrofit()) },
                    onSuccess = { _success.postValue(1) }
                )
        )
    }


    override fun openProgramDetails(programInfo: Triple<String, String, String>, programType: String) {
        // Type "0" opens a workout program and "1" opens a nutrition program. Any other value
        // posts nothing.
        when (programType) {
            "0" -> _openProgramDetails.postValue(programInfo)
            "1" -> _openNutritionDetails.postValue(programInfo)
        }
    }

    override fun changeProgramState(programId: String?, isOn: Boolean) {

    }

    override fun shareProgram(programId: String?) {

    }

    override fun deleteProgram(programId: String?) {

    }

    override fun voteWorkout(workoutId: String, voteType: String) {
        addVoteToPlan(workoutId, voteType)
    }


    /**
     * `clear()` disposes every pending subscription, so no callback posts to LiveData after this
     * point.
     */
    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
