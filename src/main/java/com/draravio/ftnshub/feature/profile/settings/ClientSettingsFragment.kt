/*
 * Shows the signed-in user's profile for editing and sends the edits back through
 * SettingsViewModel. After the view is created, bindViewModel observes the view model's LiveData.
 * Each userProfile emission fills the fields through initViews, which also sets up the spinners,
 * the seek bars and the click handlers. Submit reads the current field values into
 * updateUserProfile; a success message then asks the host to refresh its profile screen. A logout
 * emission clears the shared preferences and the local user table, then starts the login screen,
 * and a picked image replaces the URL sent on the next submit.
 */
package com.draravio.ftnshub.feature.profile.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.draravio.ftnshub.App
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.feature.login.LoginActivity
import com.draravio.ftnshub.feature.profile.ProfileFragment
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.log
import com.draravio.ftnshub.utils.visible

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import net.alhazmy13.mediapicker.Image.ImagePicker

class ClientSettingsFragment : Fragment() {

    /**
     * Stays null unless the hosting context implements the delegate interface, so the refresh
     * after a successful update is skipped when it is missing.
     */
    private var actionsDelegate: ProfileFragment.ActivityActionsDelegate? = null
    /**
     * Starts as the user's stored image URL and is replaced by a picked image path; it is sent
     * unchanged on submit, where the non-null assertion requires one of the two to have been set.
     */
    private var profileImageUrl: String? = null
    /**
     * Created on first use and scoped to this fragment, so every observer and click handler shares
     * the same instance.
     */
    private val settingsViewModel: SettingsViewModel by lazy {
        ViewModelProviders.of(this).get(SettingsViewModel::class.java)
    }
    val userDatabase: UserDatabase by lazy { (UserDatabase.userDatabase) }
    /**
     * The order matters: initViews maps "Medium" to position 1 and "High" to position 2, and
     * submit turns the selected position back into a string by indexing this same list.
     */
    private val activityStateItems = mutableListOf(
            "Low",
            "Medium",
            "High")

    private val MEDIA_CODE = 101

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_client_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered here rather than in onCreate because their callbacks look up
        // views with requireView().
        bindViewModel()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ProfileFragment.ActivityActionsDelegate) {
            this.actionsDelegate = context
        }
    }

    private fun bindViewModel() {
        settingsViewModel.userProfile.observe(this, Observer {
            initViews(it)
        })
        // Each error value is shown as a floating message; the fields keep whatever the user
        // typed.
        settingsViewModel.error.observe(this, Observer { error ->
            context!!.showErrorFloatingCafebar(error)
        })
        // While a request is running, the form is hidden and only the progress bar is visible, and
        // false reverses this.
        settingsViewModel.inProgress.observe(this, Observer {
            if (it) {
                requireView().findViewById<ConstraintLayout>(R.id.profileSettingsContainer).gone()
                requireView().findViewById<ProgressBar>(R.id.progressBar).visible()
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.profileSettingsContainer).visible()
                requireView().findViewById<ProgressBar>(R.id.progressBar).gone()
            }
        })
        // The success value is a string resource id, resolved with getString before it is shown.
        settingsViewModel.success.observe(this, Observer {
            context!!.showSuccessFloatingCafebar(getString(it))
            actionsDelegate?.refreshProfileFragment()
        })
        settingsViewModel.logout.observe(this, Observer { logout ->
            if (logout) {
                redirectToLogin()
            }
        })
    }

    /**
     * Called on every userProfile emission, so fields, adapters and listeners are all set again
     * each time and user edits are overwritten.
     */
    private fun initViews(user: User) {
        requireView().findViewById<EditText>(R.id.userSettingsName).setText(user.fullName)
        profileImageUrl = user.imageUrl
        // A null or empty age is shown as "0", so submit sends "0" instead of an empty string.
        if (user.age.isNullOrEmpty())
            requireView().findViewById<EditText>(R.id.userSettingsAge).setText("0")
        else
            requireView().findViewById<EditText>(R.id.userSettingsAge).setText(user.age)
        // An empty bio shows the placeholder as a hint, so submit sends it empty unless it is edited.
        if (user.bio.isNullOrEmpty())
            requireView().findViewById<EditText>(R.id.userSettingsBio).setHint(R.string.write_your_biography_here_str)
        else
            requireView().findViewById<EditText>(R.id.userSettingsBio).setText(user.bio)
        requireView().findViewById<EditText>(R.id.userSettingsEmail).setText(user.email)
        requireView().findViewById<ImageView>(R.id.userSettingsImage).loadImageFromUrl(user.imageUrl, placeHolder = R.color.background)
        requireView().findViewById<EditText>(R.id.userSettingsPhone).setText(user.mobileNumber)
        setupSpinners()
        setupSeekBars(user)
        // Any value other than "Medium" or "High", including null or a different case, selects
        // "Low".
        when(user.dailyActivity) {
            "Medium" -> requireView().findViewById<Spinner>(R.id.activitySpinner).setSelection(1)
            "High" -> requireView().findViewById<Spinner>(R.id.activitySpinner).setSelection(2)
            else -> {
                requireView().findViewById<Spinner>(R.id.activitySpinner).setSelection(0)
            }
        }
        // Click handlers are attached only after profileImageUrl has been set from this user.
        setActions()
    }

    /**
     * Both listeners are installed before setSettingsProgress assigns the stored values. Changing
     * progress invokes onProgressChanged, so the labels are placed again by the same formula.
     */
    private fun setupSeekBars(user: User) {
        requireView().findViewById<SeekBar>(R.id.userSettingsHeight)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                    }

                    // Worked example: with thumbOffset 20, width 500, max 200 and progress 150,
                    // width becomes 460 and left = 460*150/200 = 345 in integer maths, so the
                    // label x is seekBar.x + 345 + 10 - 20.
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, b: Boolean) {
                        // Keep the value label above the thumb
                        val padding = seekBar.thumbOffset
                        val width = seekBar.width - 2 * padding
                        val left = width * progress / seekBar.max
                        requireView().findViewById<TextView>(R.id.heightSeekText).text = "" + progress
                        // Above 99 the label has three digits, so it is shifted left by 20;
                        // otherwise it is shifted right by 15.
                        if (progress > 99) {
                            requireView().findViewById<TextView>(R.id.heightSeekText).x =
                                    seekBar.x + left + padding / 2 - 20
                        } else
                            requireView().findViewById<TextView>(R.id.heightSeekText).x =
                                    seekBar.x + left + padding / 2 + 15
                    }
                })
        requireView().findViewById<SeekBar>(R.id.userSettingsWeight)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                    }

                    // Uses the same label placement as the height bar. For example, progress 50
                    // with width 460 and max 200 gives left = 115 and label x = seekBar.x + 115 +
                    // 10 + 15.
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, b: Boolean) {
                        val padding = seekBar.thumbOffset
                        val width = seekBar.width - 2 * padding
                        val left = width * progress / seekBar.max
                        requireView().findViewById<TextView>(R.id.weightSeekText).text = "" + progress
                        if (progress > 99) {
                            requireView().findViewById<TextView>(R.id.weightSeekText).x =
                                    seekBar.x + left + padding / 2 - 20
                        } else
                            requireView().findViewById<TextView>(R.id.weightSeekText).x =
                                    seekBar.x + left + padding / 2 + 15
                    }
                })

        // Stored values are applied last, after both listeners exist.
        setSettingsProgress(user)
    }

    private fun setSettingsProgress(user: User) {
        // Delayed so the seek bars are laid out and have a width; a view gone by then is left alone.
        requireView().findViewById<SeekBar>(R.id.userSettingsWeight).postDelayed({
            if (view == null) return@postDelayed
            val seekBar = requireView().findViewById<SeekBar>(R.id.userSettingsWeight)
            var index = 0
            // A null or empty weight leaves index at 0 and sets progress only, without writing the
            // label text here. Otherwise the string must hold a decimal integer, because
            // Integer.parseInt throws on anything else.
            if (user.weight != null && user.weight != "") {
                index = Integer.parseInt(user.weight!!)
                val padding = requireView().findViewById<SeekBar>(R.id.userSettingsWeight).thumbOffset
                val width = requireView().findViewById<SeekBar>(R.id.userSettingsWeight).width - 2 * padding
                val left = width * index / requireView().findViewById<SeekBar>(R.id.userSettingsWeight).max
                requireView().findViewById<TextView>(R.id.weightSeekText).text = "" + index
                if (index > 99) {
                    requireView().findViewById<TextView>(R.id.weightSeekText).x =
                            requireView().findViewById<SeekBar>(R.id.userSettingsWeight).x + left + padding / 2 - 20
                } else
                    requireView().findViewById<TextView>(R.id.weightSeekText).x =
                            requireView().findViewById<SeekBar>(R.id.userSettingsWeight).x + left + padding / 2 + 15
            }
            // Progress is set after the label, and the seek bar clamps it to its own min and max
            // range.
            seekBar.progress = index
        }, 500)
        requireView().findViewById<SeekBar>(R.id.userSettingsHeight).postDelayed({
            if (view == null) return@postDelayed
            val seekBar = requireView().findViewById<SeekBar>(R.id.userSettingsHeight)
            var index = 0
            // Mirrors the weight block for height, using the same 500 ms delay, fallback to 0 and
            // integer-string precondition.
            if (user.height != null && user.height != "") {
                index = Integer.parseInt(user.height!!)
                val padding = requireView().findViewById<SeekBar>(R.id.userSettingsHeight).thumbOffset
                val width = requireView().findViewById<SeekBar>(R.id.userSettingsHeight).width - 2 * padding
                val left = width * index / requireView().findViewById<SeekBar>(R.id.userSettingsHeight).max
                requireView().findViewById<TextView>(R.id.heightSeekText).text = "" + index
                if (index > 99)
                    requireView().findViewById<TextView>(R.id.heightSeekText).x =
                            requireView().findViewById<SeekBar>(R.id.userSettingsHeight).x + left + padding / 2 - 20
                else
                    requireView().findViewById<TextView>(R.id.heightSeekText).x =
                            requireView().findViewById<SeekBar>(R.id.userSettingsHeight).x + left + padding / 2 + 15
            }
            seekBar.progress = index
        }, 500)
    }


    private fun setActions() {
        // The view model only starts the logout. The actual cleanup runs when its logout LiveData
        // emits true.
        requireView().findViewById<TextView>(R.id.userSettingsLogout).setOnClickListener {
            settingsViewModel.logoutUser()
        }
        requireView().findViewById<TextView>(R.id.userSettingsSubmit).setOnClickListener {
            // Height and weight are sent as the seek bars' integer progress strings, and the
            // activity level is sent as the label at the spinner's selected position.
            settingsViewModel.updateUserProfile(
                    requireView().findViewById<EditText>(R.id.userSettingsBio).text.toString(),
                    requireView().findViewById<EditText>(R.id.userSettingsPhone).text.toString(),
                    requireView().findViewById<EditText>(R.id.userSettingsName).text.toString(),
                    requireView().findViewById<EditText>(R.id.userSettingsEmail).text.toString(),
                    "X",
                    "X",
                    requireView().findViewById<SeekBar>(R.id.userSettingsHeight).progress.toString(),
                    requireView().findViewById<SeekBar>(R.id.userSettingsWeight).progress.toString(),
                    requireView().findViewById<EditText>(R.id.userSettingsAge).text.toString(),
                    activityStateItems[requireView().findViewById<Spinner>(R.id.activitySpinner).selectedItemPosition],
                    profileImageUrl!!)
        }
        // The picker is built on the host activity for a single JPG image from camera or gallery,
        // and the chosen path is read back in onActivityResult.
        requireView().findViewById<ImageView>(R.id.changeImageBtn).setOnClickListener {
            ImagePicker.Builder(context as Activity)
                    .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                    .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                    .directory(ImagePicker.Directory.DEFAULT)
                    .extension(ImagePicker.Extension.JPG)
                    .allowMultipleImages(false)
                    .enableDebuggingMode(true)
                    .build()
        }
    }

    private fun setupSpinners() {
        // The weight and height spinners each hold one fixed unit entry, and neither selection is
        // read on submit.
        val weightAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_dropdown_item, mutableListOf("KG"))
        requireView().findViewById<Spinner>(R.id.weightSpinner).adapter = weightAdapter
        val heightAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_dropdown_item, mutableListOf("CM"))
        requireView().findViewById<Spinner>(R.id.heightSpinner).adapter = heightAdapter
        val activityStateAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_dropdown_item, activityStateItems)
        requireView().findViewById<Spinner>(R.id.activitySpinner).adapter = activityStateAdapter
    }


    @SuppressLint("CheckResult")
    private fun redirectToLogin() {
        // Shared preferences are cleared before the database delete starts, so they are cleared
        // even if the delete later fails.
        SharedPref.logoutAllPlatforms()
        // The Completable subscribes on the io scheduler and delivers its result on the main
        // thread, so the activity start and finishAffinity run on the UI thread.
        Thread {
            // On error the failure is only logged, and the user stays on this screen. On
            // completion the app context starts LoginActivity. NEW_TASK is needed to launch from a
            // non-activity context, and finishAffinity then closes this activity and those below
            // it in the task when the fragment is still attached.
            userDatabase.userDao().deleteAllTable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                log(this@ClientSettingsFragment, "Failed to delete user from database")
                            },
                            onComplete = {

                                val intent = Intent(App.application.applicationContext, LoginActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                App.application.applicationContext.startActivity(intent)
                                activity?.finishAffinity()

                            })
        }.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with this request code is handled; any other result leaves the
        // current image untouched.
        if (requestCode == 42141 && resultCode == Activity.RESULT_OK) {
            val mPaths = data?.getStringArrayListExtra("EXTRA_IMAGE_PATH")
            if (mPaths != null) {
                // Only the first path is used, which fits a picker built with
                // allowMultipleImages(false). The path becomes the image URL sent on the next
                // submit.
                profileImageUrl = mPaths[0]
                requireView().findViewById<ImageView>(R.id.userSettingsImage).loadImageFromUrl(profileImageUrl, placeHolder = R.drawable.expert_placeholder)
            }
        }
    }

}
