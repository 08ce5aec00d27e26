/*
 * Loads the stored user's profile plans and passes program actions from list rows to the view
 * through LiveData fields. Control starts at getUserFromDatabase, which reads the user, keeps its
 * authorization key and then fetches the plans of planType. The delete and state-change requests
 * reuse that key, so the load must run first. Each request is subscribed on the io scheduler and
 * observed on the main thread. Removal takes two steps: deleteProgram remembers the id and asks
 * for a dialog, then sendRemoveProgramRequest acts on the user's answer.
 */
package com.draravio.ftnshub.feature.profile.programs

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.ProfilePlan
import com.draravio.ftnshub.utils.SingleLiveEvent
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class ProgramsViewModel(
    dataManager: DataManager? = null,
    private val planType: String?
) : ViewModel(), ProgramActionsDelegate {

    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    private var dataManager: DataManager? = dataManager
    /**
     * The DAO is created on first use, which is the first getUserFromDatabase call.
     */
    private val userDatabase by lazy { UserDatabase.getUserDatabase().userDao() }

    private val _profilePlans = SingleLiveEvent<List<ProfilePlan>>()
    val profilePlans: LiveData<List<ProfilePlan>> = _profilePlans

    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error

    private val _success = SingleLiveEvent<Int>()
    val success: LiveData<Int> = _success

    private val _inProgress = MutableLiveData<Boolean>()
    val inProgress: LiveData<Boolean> = _inProgress

    private var _showRemoveDialog = SingleLiveEvent<Boolean>()
    var showRemoveDialog: LiveData<Boolean> = _showRemoveDialog

    private val _openProgramDetails = SingleLiveEvent<Triple<String, String, String>>()
    val openProgramDetails: LiveData<Triple<String, String, String>> = _openProgramDetails

    private val _openShareScreen = SingleLiveEvent<Pair<String?, String?>>()
    val openShareScreen: LiveData<Pair<String?, String?>> = _openShareScreen

    private val _updateProgramToggle = SingleLiveEvent<String>()
    val updateProgramToggle: LiveData<String> = _updateProgramToggle

    private lateinit var user: User
    private lateinit var authKey: String
    /**
     * Holds the id between deleteProgram and the dialog answer; a later deleteProgram call
     * overwrites it.
     */
    private var programToRemove: String? = null

    init {
        // The constructor argument shadows the field here, so a null argument falls back to a new
        // DataManager.
        this.dataManager = dataManager ?: DataManager()
    }

    /**
     * A false answer drops the pending id, and a true answer with no pending id sends nothing. On
     * success the plan is looked up by the id that was sent, which must still be in the loaded
     * list or first throws.
     */
    fun sendRemoveProgramRequest(isRemoved: Boolean) {
        if (isRemoved) {
            programToRemove?.let { programId ->
                disposables.add(
                    dataManager!!.deleteProgram(authKey, programId).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribeBy(onSuccess = {

                            val plan = _profilePlans.value!!.first { it.id == programId }
                            _profilePlans.postValue(_profilePlans.value!!
                                .toMutableList()
                                .also { list ->
                                    list.remove(plan)
                                })
                            _success.postValue(R.string.removed_success)

                        }, onError = {
                            _inProgress.postValue(false)
                            _error.postValue(getErrorMessageRetrofit(it))
                            log(this, "failed to get user profile plans")
                        })
                )
            }
        } else {
            programToRemove = null
        }
    }

    /**
     * The state is sent as "1" or "0". Success records it on the loaded plan, so a rebound row keeps
     * it; failure posts programId on updateProgramToggle so the view can restore that program's
     * toggle.
     */
    private fun sendChangeProgramStateRequest(programId: String, state: Boolean) {
        // Adding the subscription to disposables lets onCleared cancel a pending request, so no
        // callback runs after the ViewModel is cleared.
        disposables.add(

            dataManager!!.changeProgramState(authKey, programId, if (state) "1" else "0")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onSuccess = {
                    _profilePlans.value?.find { it.id == programId }?.public = state
                }, onError = {
                    _updateProgramToggle.postValue(programId)
                    _error.postValue(getErrorMessageRetrofit(it))
                })
        )
    }

    /**
     * Must run before any action that reads user or authKey; until this succeeds those lateinit
     * fields throw on access.
     */
    fun getUserFromDatabase() {
        // Cleared by getUserPrograms when the plan request finishes, whether it succeeds or fails.
        _inProgress.postValue(true)
        disposables.add(userDatabase.getUser().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribeBy(onSuccess = {
                user = it
                authKey = it.authorizationKey!!
                getUserPrograms()
            }, onError = {
                log(this, "User Not Found in Database")
            })
        )
    }

    private fun getUserPrograms() {
        disposables.add(
            dataManager!!.getUserPlans(authKey, planType!!, user.type)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onSuccess = {
                    _inProgress.postValue(false)
                    _profilePlans.postValue(it.body)

                }, onError = {
                    _inProgress.postValue(false)
                    _error.postValue(getErrorMessageRetrofit(it))
                    log(this, "failed to get user profile plans")
                })
        )
    }

    override fun openProgramDetails(programInfo: Triple<String, String, String>, programType: String) {
        // value is set synchronously, which LiveData allows only on the main thread, so observers
        // get the triple at once. The null posted next then clears the held value.
        _openProgramDetails.value = programInfo
        _openProgramDetails.postValue(null)
    }

    override fun deleteProgram(programId: String?) {
        // The pending id must be stored before the dialog is shown, because the answer arrives
        // later through sendRemoveProgramRequest.
        programToRemove = programId
        _showRemoveDialog.postValue(true)
    }

    override fun shareProgram(programId: String?) {
        // Reads user.id, so this throws if the user has not been loaded yet.
        _openShareScreen.postValue(Pair(user.id, programId))
    }

    override fun changeProgramState(programId: String?, isOn: Boolean) {
        // A null id is ignored and sends no request.
        programId?.let { sendChangeProgramStateRequest(it, isOn) }
    }


    override fun onCleared() {
        // Disposing before the superclass call cancels every request still in flight.
        disposables.dispose()
        super.onCleared()
    }
}
