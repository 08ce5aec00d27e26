/*
 * Shows one gym passed in through the intent and lets the user book or cancel a time slot at one
 * of its branches. onCreate fills the static gym fields, then binds observers on GymsViewModel and
 * asks it to load the user with reservations. Picking a branch stores it in the view model, clears
 * the time views and lists that branch's slots. Picking a slot converts it to a 24-hour time and
 * asks for availability, whose count re-renders the capacity texts. The view model's selected
 * branch and slot fields and the isUILocked flag are shared by every step and decide whether the
 * booking button reserves or cancels.
 */
package com.draravio.ftnshub.feature.gyms.details

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.GymReservationsResponse
import com.draravio.ftnshub.data.models.GymWithBranchesModel
import com.draravio.ftnshub.data.models.ResponseStatus
import com.draravio.ftnshub.feature.gyms.GymsViewModel
import com.draravio.ftnshub.subfeatures.getProgressDialogue
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.utils.ViewUtil
import com.draravio.ftnshub.utils.addMinutesToDate
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.visible
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.skydoves.powerspinner.PowerSpinnerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GymDetailsActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra key under which the caller must put the GymWithBranchesModel to display.
         */
        const val GYM_DISPLAYED_KEY = "GYM_DISPLAYED_KEY"
    }

    private val gymsViewModel by lazy { ViewModelProviders.of(this)[GymsViewModel::class.java] }
    /**
     * Read from the intent once, on first access, and reused by every later method.
     */
    private val gymInfo by lazy {
        intent.getParcelableExtra<GymWithBranchesModel>(
            GYM_DISPLAYED_KEY
        )
    }
    private lateinit var progressDialog: ProgressDialog
    /**
     * True while an existing reservation is shown; updateTimeSlotDetails and clearTimeRelatedViews
     * check it so they don't replace the cancel listener or disable the cancel button.
     */
    private var isUILocked: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gym_details)
        findViewById<TextView>(R.id.cancelable_toolbar_title).text =
            resources.getString(R.string.str_book_gym_title)
        findViewById<ImageView>(R.id.btn_close_activity).setOnClickListener { supportFinishAfterTransition() }
        // Created before updateUI and bindViewModel because the observers call show and cancel on
        // this lateinit dialog.
        progressDialog = this.getProgressDialogue(getString(R.string.str_loading))
        updateUI(gymInfo)
        // Observers are registered here, after the static views are filled, so that results from
        // the loads they trigger land on a ready layout.
        bindViewModel()
    }

    private fun bindViewModel() {
        gymsViewModel.run {
            inProgress.observe(this@GymDetailsActivity) {
                if (it)
                    progressDialog.show()
                else
                    progressDialog.cancel()
            }
            error.observe(this@GymDetailsActivity) {
                showErrorFloatingCafebar(it)
            }
            // After a successful booking the count shown is the last slot count plus one for the
            // new reservation, e.g. 4 reserved becomes 5; with no earlier count it shows 0.
            success.observe(this@GymDetailsActivity) {
                this@GymDetailsActivity.showSuccessFloatingCafebar(getString(it))
                updateTimeSlotDetails(branchSlotDetails.value?.plus(1) ?: 0)
                switchToLockedViews()
            }
            branchSlotDetails.observe(this@GymDetailsActivity) {
                updateTimeSlotDetails(it)
            }
            myReservations.observe(this@GymDetailsActivity) {
                checkReservationValidity(it)
            }
            // Cancellation reports its own loading, error and success states instead of using
            // inProgress, error and success above.
            cancelGymReservation.observe(this@GymDetailsActivity) {
                when (it.responseStatus) {
                    ResponseStatus.loading -> progressDialog.show()
                    ResponseStatus.error -> {
                        progressDialog.cancel()
                        this@GymDetailsActivity.showErrorFloatingCafebar(getString(R.string.cancel_place_failure_txt))
                    }
                    ResponseStatus.success -> {
                        progressDialog.cancel()
                        switchToNormalViews()
                    }
                }
            }
            // Called last so that every observer above is registered before any result arrives.
            getUserFromDatabase(checkReservations = true)
        }
    }

    /**
     * Restores the booking state: the button reserves the selected branch and slot with the typed
     * branch pass, falling back to id 0 and an empty slot when nothing is selected.
     */
    private fun switchToNormalViews() {
        isUILocked = false
        with(findViewById<Button>(R.id.btnBookTime)) {
            text = getString(R.string.book_place)
            setBackgroundResource(R.drawable.round_blue_book_button)
            setTextColor(ContextCompat.getColor(this@GymDetailsActivity, R.color.white))
            setOnClickListener {
                gymsViewModel.reserveSlotAtBranch(
                    gymsViewModel.selectedBranch?.id ?: 0,
                    gymsViewModel.selectedTimeSlot ?: "",
                    findViewById<EditText>(R.id.etBranchPass).text.toString()
                )
            }
        }
        with(findViewById<TextView>(R.id.tvTimeLabel)) {
            setTextColor(ContextCompat.getColor(this@GymDetailsActivity, R.color.light_blue))
        }
        with(findViewById<TextView>(R.id.tvPeopleThisTime)) {
            setTextColor(ContextCompat.getColor(this@GymDetailsActivity, R.color.light_blue))
        }
        with(findViewById<TextView>(R.id.tvRemainingPeople)) {
            setTextColor(ContextCompat.getColor(this@GymDetailsActivity, R.color.light_blue))
        }
        with(findViewById<TextView>(R.id.tvBookInfo)) {
            setText(R.string.book_info_txt)
        }
        with(findViewById<EditText>(R.id.etBranchPass)) {
            setText("")
            setHint("")
            isEnabled = true
            background = ContextCompat.getDrawable(
                this@GymDetailsActivity,
                R.drawable.bg_gym_pass
            )
        }
        with(findViewById<ConstraintLayout>(R.id.qrLayout)) {
            gone()
        }
    }

    /**
     * For each reservation at this gym whose date passes isValidDate, adopts its branch and slot
     * and locks the UI; if several match, the last one's branch and slot are what remain in the
     * view model.
     */
    private fun checkReservationValidity(reservationsResponse: GymReservationsResponse) {
        reservationsResponse.reservations.forEach { response ->
            if (response.branch?.gym_id == gymInfo.gymInfo.id &&
                gymsViewModel.isValidDate(response.branchReservation.date)
            ) {
                gymsViewModel.selectedBranch = response.branch
                gymsViewModel.selectedTimeSlotAsDisplayed =
                    gymsViewModel.getCorrectTimeSlotString(response.branchReservation.session_time)
                switchToLockedViews()
            }
        }
    }

    /**
     * Turns the screen into the reserved state: the button cancels (id -1 when no branch is
     * selected), the pass field is disabled and the QR pass is shown.
     */
    private fun switchToLockedViews() {
        isUILocked = true
        with(findViewById<Button>(R.id.btnBookTime)) {
            isEnabled = true
            text = getString(R.string.cancel_place_txt)
            setBackgroundResource(R.drawable.round_grey_cancel_book_button)
            setTextColor(ContextCompat.getColor(this@GymDetailsActivity, R.color.black))
            setOnClickListener {
                gymsViewModel.cancelReservation(
                    gymsViewModel.selectedBranch?.id ?: -1
                )
            }
        }
        with(findViewById<TextView>(R.id.tvTimeLabel)) {
            setTextColor(ContextCompat.getColor(this@GymDetailsActivity, R.color.grey_cancel_text_color))
        }
        with(findViewById<TextView>(R.id.tvPeopleThisTime)) {
            setTextColor(ContextCompat.getColor(this@GymDetailsActivity, R.color.grey_cancel_text_color))
        }
        with(findViewById<TextView>(R.id.tvRemainingPeople)) {
            setTextColor(ContextCompat.getColor(this@GymDetailsActivity, R.color.grey_cancel_text_color))
        }
        with(findViewById<TextView>(R.id.tvBookInfo)) {
            text = getString(R.string.reserve_success_desc, gymInfo.gymInfo.name)
        }
        with(findViewById<EditText>(R.id.etBranchPass)) {
            setText("")
            setHint("")
            isEnabled = false
            background = ContextCompat.getDrawable(
                this@GymDetailsActivity,
                R.drawable.bg_gym_pass_locked
            )
        }
        findViewById<ConstraintLayout>(R.id.qrLayout).visible()
        // The QR text is built from the view model's selected branch and displayed slot, so these
        // must be set before this call, as both callers do.
        configureQRImage()
        // Waits 1000 ms before scrolling to the bottom so the newly visible QR layout is in view.
        findViewById<NestedScrollView>(R.id.rootScrollView).postDelayed(
            {
                findViewById<NestedScrollView>(R.id.rootScrollView)?.smoothScrollTo(
                    0,
                    findViewById<NestedScrollView>(R.id.rootScrollView).bottom
                )
            },
            1000
        )
    }

    /**
     * Encodes a 190 dp square QR bitmap; any encoding exception is printed and the image is left
     * as it was.
     */
    private fun configureQRImage() {
        try {
            val barcodeEncoder = BarcodeEncoder()
            val bitmap = barcodeEncoder.encodeBitmap(
                generateQRContent(),
                BarcodeFormat.QR_CODE,
                ViewUtil.dpToPx(190),
                ViewUtil.dpToPx(190),
            )
            findViewById<ImageView>(R.id.ivQrImage).setImageBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds three lines: gym name, " - " and branch name; the user's full name; then the slot as
     * displayed in the spinner.
     */
    private fun generateQRContent(): String {
        val content = StringBuilder()
        content.apply {
            append(gymInfo.gymInfo.name).append(" - ").append(gymsViewModel.selectedBranch?.name).append(' ').append('\n')
            append(gymsViewModel.user.fullName).append('\n')
            append(gymsViewModel.selectedTimeSlotAsDisplayed)
        }
        return content.toString()
    }

    /**
     * Remaining places are capacity minus reserved, e.g. capacity 20 and 5 reserved gives 15 left
     * and "5 of 20"; with no branch both capacity figures fall back to 0.
     */
    private fun updateTimeSlotDetails(currentReservedSlots: Int) {
        findViewById<TextView>(R.id.tvRemainingPeople).text = getString(
            R.string.still_have_s_persons_left_txt,
            (gymsViewModel.selectedBranch?.capacity?.minus(currentReservedSlots)) ?: 0
        )
        findViewById<TextView>(R.id.tvPeopleThisTime).text = getString(
            R.string.people_this_time_txt,
            currentReservedSlots,
            gymsViewModel.selectedBranch?.capacity ?: 0
        )
        findViewById<Group>(R.id.slotTimeGroup).visible()
        // Booking is enabled only below capacity and for a non-zero capacity; when full, the
        // button keeps whatever state clearTimeRelatedViews left.
        if (currentReservedSlots < (gymsViewModel.selectedBranch?.capacity ?: 0) &&
            gymsViewModel.selectedBranch?.capacity != 0
        ) {
            findViewById<Button>(R.id.btnBookTime).isEnabled = true
            // Skipped while locked so the cancel listener set by switchToLockedViews stays in
            // place.
            if (!isUILocked) {
                findViewById<Button>(R.id.btnBookTime).setOnClickListener {
                    gymsViewModel.reserveSlotAtBranch(
                        gymsViewModel.selectedBranch?.id ?: 0,
                        gymsViewModel.selectedTimeSlot ?: "",
                        findViewById<EditText>(R.id.etBranchPass).text.toString()
                    )
                }
            }
        }
    }

    /**
     * Does nothing when the intent carried no gym.
     */
    private fun updateUI(gymWithBranches: GymWithBranchesModel?) {
        gymWithBranches?.let { nonNullGymWithBranches ->
            findViewById<TextView>(R.id.tvGymTitle).text = nonNullGymWithBranches.gymInfo.name
            findViewById<TextView>(R.id.tvStepsInfo).text = nonNullGymWithBranches.gymInfo.description
            findViewById<ImageView>(R.id.ivGymLogo).loadImageFromUrl(nonNullGymWithBranches.gymInfo.media_url)
            findViewById<TextView>(R.id.tvBranchPassInfo).text = getString(
                R.string.branch_pass_info_text,
                nonNullGymWithBranches.gymInfo.name,
                nonNullGymWithBranches.gymInfo.name
            )
            with(findViewById<PowerSpinnerView>(R.id.spinnerBranches)) {
                lifecycleOwner
                // Spinner items keep the order of branches, so the selected position indexes the
                // same list below.
                setItems(nonNullGymWithBranches.branches.map { it.name })
                setOnSpinnerItemSelectedListener<String> { pos, _ ->
                    gymsViewModel.selectedBranch = nonNullGymWithBranches.branches[pos]
                    // Clearing first drops the previous branch's slots, counts and pass text
                    // before the new branch's slots are listed.
                    clearTimeRelatedViews()
                    updateViewsRelatedToSelectedBranch()
                }
            }
            findViewById<Button>(R.id.btnBookTime).isEnabled
        }
    }

    /**
     * Empties the slot spinner, hides the counts, clears the pass and, unless locked, disables
     * booking until a slot's availability is known.
     */
    private fun clearTimeRelatedViews() {
        with(findViewById<PowerSpinnerView>(R.id.spinnerTimes)) {
            clearSelectedItem()
            setItems(arrayListOf())
        }
        findViewById<Group>(R.id.slotTimeGroup).gone()
        findViewById<EditText>(R.id.etBranchPass).setText("")
        if (!isUILocked) findViewById<Button>(R.id.btnBookTime).isEnabled = false
    }

    /**
     * Shows the branch capacity and lists slots generated from its start hour, end hour and
     * session length, falling back to empty strings and 0 without a branch.
     */
    private fun updateViewsRelatedToSelectedBranch() {
        findViewById<TextView>(R.id.tvBranchMaxAcceptValue).visible()
        findViewById<TextView>(R.id.tvBranchMaxAcceptValue).text = getString(
            R.string.gym_max_count_txt,
            gymsViewModel.selectedBranch?.capacity?.toString()
        )
        with(findViewById<PowerSpinnerView>(R.id.spinnerTimes)) {
            setItems(
                gymsViewModel.generateTimeSlots(
                    gymsViewModel.selectedBranch?.start_hour ?: "",
                    gymsViewModel.selectedBranch?.end_hour ?: "",
                    gymsViewModel.selectedBranch?.session_time_mins ?: 0
                )
            )
            // Stores both the displayed text and its backend form, then requests availability; the
            // result comes back through branchSlotDetails.
            setOnSpinnerItemSelectedListener<String> { _, item ->
                gymsViewModel.selectedTimeSlotAsDisplayed = item
                gymsViewModel.selectedTimeSlot = getBackendSlotFormat(item)
                gymsViewModel.checkSlotAvailability(
                    gymsViewModel.selectedBranch?.id ?: 0,
                    gymsViewModel.selectedTimeSlot ?: ""
                )
            }
        }
    }

    /**
     * Takes the start time before " - " and returns it in 24-hour form, e.g. "3:30 PM - 4:30 PM"
     * becomes "3:30 pm", parses as 03:30 and is shifted to "15:30", while "12:15 PM" stays
     * "12:15".
     */
    private fun getBackendSlotFormat(selectedSlot: String): String {
        val selectedSlotLowercased = selectedSlot.lowercase(Locale.US)
        return selectedSlotLowercased.split(" - ")[0].let { timeWithAmOrPm ->
            if (timeWithAmOrPm.contains("pm")) {
                val cleanedTime = timeWithAmOrPm.replace("pm", "").replace(" ", "")
                // The same "HH:mm" pattern both parses the cleaned time and formats the result, so
                // pm results are zero-padded.
                val outputFormat = SimpleDateFormat("HH:mm", Locale.US)
                val date: Date? = outputFormat.parse(cleanedTime)

                // Times in the 12 o'clock hour are kept as parsed; other pm times are shifted by 12 hours
                val timeAsDate = if (date?.hours == 12) {
                    date
                } else {
                    date?.addMinutesToDate(12 * 60)
                }
                outputFormat.format(timeAsDate)
            } else {
                // Am times are returned as typed without the suffix, e.g. "9:00 AM" gives "9:00"
                // with no zero padding.
                timeWithAmOrPm.replace("am", "").replace(" ", "")
            }
        }
    }

    override fun onBackPressed() {
        // Dismisses any showing dialog before the activity is left.
        progressDialog.cancel()
        super.onBackPressed()
    }
}
