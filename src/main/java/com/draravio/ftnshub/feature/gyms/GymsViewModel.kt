/*
 * Loads the stored user from the local database, then uses that user's authorization key for every
 * remote gym call made through DataManager: listing gyms, loading the user's reservations,
 * checking a slot's reservation count, reserving and cancelling. Results reach the UI only through
 * the LiveData fields, and each Rx subscription is collected in one CompositeDisposable that is
 * disposed in onCleared. getUserFromDatabase must succeed before any remote method runs, because
 * they all read the lateinit user. The time-slot helpers turn a branch's opening hours and session
 * length into "hh:mm a - hh:mm a" interval strings.
 */
package com.draravio.ftnshub.feature.gyms

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDao
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.Branch
import com.draravio.ftnshub.data.models.GymReservationsResponse
import com.draravio.ftnshub.data.models.GymWithBranchesModel
import com.draravio.ftnshub.data.models.ModelResponse
import com.draravio.ftnshub.data.models.ResponseStatus
import com.draravio.ftnshub.utils.SingleLiveEvent
import com.draravio.ftnshub.utils.addMinutesToDate
import com.draravio.ftnshub.utils.log
import com.draravio.ftnshub.utils.removeTwelveHoursFromDate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GymsViewModel(private var dataManager: DataManager? = null) : ViewModel() {

    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    private val userDatabase: UserDao by lazy { UserDatabase.userDatabase.userDao() }
    /**
     * Set only in the success callback of getUserFromDatabase; any remote method called before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var user: User

    var selectedBranch: Branch? = null
    var selectedTimeSlot: String? = null
    var selectedTimeSlotAsDisplayed: String? = null
    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error
    private val _success = MutableLiveData<Int>()
    val success: LiveData<Int> = _success
    private val _inProgress = MutableLiveData<Boolean>()
    val inProgress: LiveData<Boolean> = _inProgress
    private val _gymsInfoList =
        MutableLiveData<ModelResponse<List<GymWithBranchesModel>>>()
    val gymsInfoList: LiveData<ModelResponse<List<GymWithBranchesModel>>> = _gymsInfoList
    /**
     * Holds the reservation count of the last slot checked; reserveSlotAtBranch compares it with
     * the branch capacity.
     */
    private val _branchSlotDetails =
        MutableLiveData<Int>()
    val branchSlotDetails: LiveData<Int> = _branchSlotDetails
    private val _cancelGymReservation =
        MutableLiveData<ModelResponse<Int>>()
    val cancelGymReservation: LiveData<ModelResponse<Int>> = _cancelGymReservation
    private val _myReservations = MutableLiveData<GymReservationsResponse>()
    val myReservations: LiveData<GymReservationsResponse> = _myReservations

    init {
        dataManager = DataManager()
    }

    /**
     * The flags chain the follow-up loads inside the success callback, so they run only once user
     * is set. On a database error nothing is posted and user stays unset.
     */
    fun getUserFromDatabase(withAvailableGyms: Boolean = false, checkReservations: Boolean = false) {

        disposables.add(
            userDatabase.getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    log(this, "User Not Found in Database")
                }, onSuccess = {
                    user = it
                    if (withAvailableGyms) {
                        getGymsAvailable()
                    }
                    if (checkReservations) {
                        fetchMyReservations()
                    }
                })
        )
    }

    private fun getGymsAvailable() {
        // Loading is posted before the request so observers can show progress until success or
        // error replaces it.
        _gymsInfoList.postValue(ModelResponse(ResponseStatus.loading))
        disposables.add(
            dataManager!!.getAllGyms(authorization = user.authorizationKey ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    _gymsInfoList.postValue(ModelResponse(ResponseStatus.error, null, it))
                }, onSuccess = { gymsResponse ->
                    _gymsInfoList.postValue(
                        ModelResponse(
                            ResponseStatus.success,
                            gymsResponse.body
                        )
                    )
                })
        )
    }

    /**
     * Failures surface through the shared error event rather than a status wrapper as in the gym
     * list.
     */
    private fun fetchMyReservations() {
        disposables.add(
            dataManager!!.getMyReservations(authorization = user.authorizationKey ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    _error.postValue("Failed to load your reservations, please try again.")
                }, onSuccess = { reservationsResponse ->
                    _myReservations.postValue(reservationsResponse)
                })
        )
    }

    /**
     * Only the count is kept. An error posts a message and leaves the previous count in place.
     */
    fun checkSlotAvailability(branchId: Int, slotTime: String) {
        disposables.add(
            dataManager!!.checkBranchSlotAvailable(user.authorizationKey ?: "", branchId, slotTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    _error.postValue("Incorrect Time Slot")
                }) {
                    _branchSlotDetails.postValue(it.reservations_count)
                }
        )
    }

    /**
     * Needs selectedBranch set. Example: a branch open 08:00 to 10:00 with 60-minute sessions
     * gives "08:00 AM - 09:00 AM" and "09:00 AM - 10:00 AM". A reserved "09:00" becomes "09:00
     * AM", which matches only the start of the second interval. No match returns "".
     */
    fun getCorrectTimeSlotString(reservedSlot: String) : String{
        val slotTimeHour = toAmPmTime(reservedSlot)
        val allSlots = generateTimeSlots(selectedBranch?.start_hour?:"", selectedBranch?.end_hour?:"", selectedBranch?.session_time_mins?:0)
        return allSlots.firstOrNull { timeSlot ->
            // Get the first element of the left half
            val timeSlotHour = timeSlot.split(" - ")[0]
            // Find the slot that matches the hour of the entered time slot
            timeSlotHour.contains(slotTimeHour)
        }?:""
    }

    private fun toAmPmTime(slot: String): String {
        // Create a SimpleDateFormat instance to parse the string
        val dateFormat = SimpleDateFormat("HH:mm", Locale.US)
        // Parse the string into a Date
        val parsedTime: Date = dateFormat.parse(slot)
        // Before noon the input text is kept as given with " AM" added. At 12 the parsed time is
        // reformatted with " PM". Later hours are passed through removeTwelveHoursFromDate before
        // formatting.
        return if(parsedTime.hours < 12){//before 12 PM
            "$slot AM"
        }else if(parsedTime.hours == 12){// after 12 before 13
            "${dateFormat.format(parsedTime)} PM"
        }else{//after 13
            "${dateFormat.format(parsedTime.removeTwelveHoursFromDate())} PM"
        }
    }

    /**
     * sessionTime must be positive: at zero or below startTime never passes endTime and the loop
     * does not end.
     */
    fun generateTimeSlots(
        startHour: String,
        endHour: String,
        sessionTime: Int
    ): List<String> {
        val slots = ArrayList<String>()
        val dateFormat =
            SimpleDateFormat("HH:mm", Locale.US)
        var startTime = dateFormat.parse(startHour)
        val endTime = dateFormat.parse(endHour)
        val dateFormatPrint =
            SimpleDateFormat("hh:mm a", Locale.US)
        // Add the starting time slot
        slots.add(dateFormatPrint.format(startTime))
        // Generate time slots in increments of sessionTime minutes
        while (true) {
            // Add session time in minutes to current start time
            startTime = startTime.addMinutesToDate(sessionTime)

            // Check if end time reached
            if (startTime.after(endTime)) {
                // The comparison is strict, so a point equal to endTime is still added. Example:
                // 08:00 to 09:30 in 30-minute steps gives 08:00, 08:30, 09:00 and 09:30, and stops
                // at 10:00.
                break
            }
            slots.add(dateFormatPrint.format(startTime))
        }
        val timeIntervalSlots = ArrayList<String>()
        // Joins each point with the next, so n points give n-1 intervals. If only the start point
        // exists, the range is empty and an empty list is returned.
        for (i in 0..slots.size - 2){
            timeIntervalSlots.add("${slots[i]} - ${slots[i+1]}")
        }
        return timeIntervalSlots
    }

    fun reserveSlotAtBranch(branchId: Int, slotTime: String, branchPassword: String) {
        // The password is checked locally before capacity and before any network call. A wrong
        // password never reaches the server.
        if (validateBranchPass(branchPassword)) {
            // A count that was never loaded counts as 0, and a missing capacity counts as 0, which
            // blocks booking. Example: with capacity 10, a count of 9 proceeds and a count of 10
            // posts the full-slot message.
            if ((_branchSlotDetails.value
                    ?: 0) < (selectedBranch?.capacity ?: 0)
            ) {
                // Reset to false in both callbacks, so the progress state always ends once the
                // call finishes.
                _inProgress.postValue(true)
                disposables.add(
                    dataManager!!.reserveSlotAtBranch(
                        user.authorizationKey ?: "",
                        branchId,
                        slotTime,
                        branchPassword
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = {
                            _inProgress.postValue(false)
                            _error.postValue("Failed to reserve a slot")
                        }) {
                            _inProgress.postValue(false)
                            // Posts a string resource id, not text, so observers resolve it
                            // themselves.
                            _success.postValue(R.string.success_time_slot_txt)
                        }
                )
            } else {
                _error.postValue("This slot has no empty slots, please choose another slot.")
            }
        } else {
            _error.postValue("Incorrect Branch Password")
        }
    }

    private fun validateBranchPass(branchPassword: String) : Boolean{
        // With no selected branch the comparison is against null and always fails.
        return branchPassword == selectedBranch?.password
    }

    fun cancelReservation(branchId: Int) {
        // Neither outcome carries a body; observers only learn the status.
        _cancelGymReservation.postValue(ModelResponse(ResponseStatus.loading))
        disposables.add(
            dataManager!!.cancelReservationAtBranch(user.authorizationKey ?: "", branchId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    _cancelGymReservation.postValue(ModelResponse(ResponseStatus.error))
                }) {
                    _cancelGymReservation.postValue(
                        ModelResponse(ResponseStatus.success)
                    )
                }
        )
    }

    fun isValidDate(creationTime: String?): Boolean {
        val timeNow: Long = System.currentTimeMillis()

        creationTime?.let {
            // Parse the creation time string into a Date object
            val creationDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(it)
            // Valid while less than 24 hours have passed since the creation date
            return creationDate.time +24*3600*1000 >  timeNow
        }
        // A null creation time is never valid.
        return false
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels pending subscriptions, so their callbacks stop posting to this
        // ViewModel's LiveData once it is cleared.
        disposables.dispose()
    }
}
