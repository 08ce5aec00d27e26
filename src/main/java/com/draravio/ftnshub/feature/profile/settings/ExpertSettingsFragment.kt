/*
 * Shows an expert's profile settings form, lets the expert edit contact details, bio, photo and
 * six subscription prices, and handles logout. Profile data comes from the parent fragment's
 * ProfileViewModel and fills the views through initViews. Saving writes the edited prices back
 * into that same cached profile, turns both price lists into JSON with Moshi, and passes
 * everything to SettingsViewModel.updateUserProfile. SettingsViewModel reports progress, errors,
 * success and logout through LiveData that bindViewModel observes. A confirmed logout clears
 * shared preferences and the local user table, then restarts at LoginActivity.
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

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.draravio.ftnshub.App
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.ExpertProfile
import com.draravio.ftnshub.data.models.NutritionPrice
import com.draravio.ftnshub.data.models.ProgramPrice
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.feature.login.LoginActivity
import com.draravio.ftnshub.feature.profile.ProfileFragment.ActivityActionsDelegate
import com.draravio.ftnshub.feature.profile.ProfileViewModel
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.log
import com.draravio.ftnshub.utils.visible
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.squareup.moshi.Types

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_expert_settings.view.*

import net.alhazmy13.mediapicker.Image.ImagePicker

class ExpertSettingsFragment : Fragment() {

    /**
     * Scoped to this fragment, so its state lasts only as long as this settings screen.
     */
    private val settingsViewModel by lazy {
        ViewModelProviders.of(this).get(
            SettingsViewModel::class.java
        )
    }
    /**
     * Set only in onAttach, and only when the host activity implements the interface; while it is
     * null, a successful save does not refresh the profile.
     */
    private var actionsDelegate: ActivityActionsDelegate? = null
    private val MEDIA_CODE = 101
    /**
     * Scoped to the parent fragment so this screen reads and edits the same profile instance the
     * parent loaded; first used in bindViewModel, and it throws if this fragment is not nested in
     * another.
     */
    private val profileViewModel by lazy { ViewModelProviders.of(parentFragment!!).get(ProfileViewModel::class.java) }
    /**
     * Holds the server image URL from initViews or a local file path from the picker; submitting
     * needs it to be non-null.
     */
    private var profileImageUrl: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_expert_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered before click listeners, so the form is filled from the profile
        // as soon as it arrives.
        bindViewModel()
        setupActions()
    }

    private fun setupActions() {
        requireView().userSettingsLogout.setOnClickListener {
            settingsViewModel.logoutUser()
        }

        requireView().userSettingsSubmit.setOnClickListener {
            // Writes the edited prices straight into the cached profile objects, which the JSON
            // below then serializes. Indices 0, 1 and 2 mean four, eight and twelve weeks, the
            // same order initViews reads them in, so each list needs at least three entries and a
            // loaded profile.
            profileViewModel.profileDetails.value?.programPrice!![0].price = requireView().weekFourProgramPriceView.getPriceValue()
            profileViewModel.profileDetails.value?.programPrice!![1].price = requireView().weekEightProgramPriceView.getPriceValue()
            profileViewModel.profileDetails.value?.programPrice!![2].price = requireView().weekTwelveProgramPriceView.getPriceValue()
            profileViewModel.profileDetails.value?.nutritionPrice!![0].price = requireView().weekFourNutritionPriceView.getPriceValue()
            profileViewModel.profileDetails.value?.nutritionPrice!![1].price = requireView().weekEightNutritionPriceView.getPriceValue()
            profileViewModel.profileDetails.value?.nutritionPrice!![2].price = requireView().weekTwelveNutritionPriceView.getPriceValue()

            // The Kotlin reflection adapter lets Moshi serialize the Kotlin price classes. A
            // parameterized List type is needed because the element type is lost at runtime
            // without it.
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val programPricesListType = Types.newParameterizedType(List::class.java, ProgramPrice::class.java)
            val programPricesAdapter: JsonAdapter<List<ProgramPrice>> = moshi.adapter(programPricesListType)
            val programPriceJson = programPricesAdapter.toJson(profileViewModel.profileDetails.value?.programPrice)

            val nutritionPricesListType = Types.newParameterizedType(List::class.java, NutritionPrice::class.java)
            val nutritionPricesAdapter: JsonAdapter<List<NutritionPrice>> = moshi.adapter(nutritionPricesListType)
            val nutritionPriceJson = nutritionPricesAdapter.toJson(profileViewModel.profileDetails.value?.nutritionPrice)

            // The outcome comes back asynchronously through the inProgress, success and error
            // observers, not from this call.
            settingsViewModel.updateUserProfile(
                bio = requireView().userSettingsBio.text.toString(),
                mobileNum = requireView().userSettingsPhone.text.toString(),
                email = requireView().userSettingsEmail.text.toString(),
                fullname = requireView().userSettingsName.text.toString(),
                ProgramPriceJson = programPriceJson,
                NutritionPriceJson = nutritionPriceJson,
                imageUrl = profileImageUrl!!
            )
        }

        requireView().changeImageBtn.setOnClickListener {
            // The picked image comes back through onActivityResult. The context cast assumes the
            // host is an Activity.
            ImagePicker.Builder(context as Activity)
                .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                .directory(ImagePicker.Directory.DEFAULT)
                .extension(ImagePicker.Extension.JPG)
                .allowMultipleImages(false)
                .build()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ActivityActionsDelegate) {
            actionsDelegate = context
        }
    }

    private fun bindViewModel() {
        // Observers use the fragment as lifecycle owner, so they stop when the fragment is
        // destroyed.
        settingsViewModel.error.observe(this, Observer<String> { errorMsg ->
            showErrorFloatingCafebar(context!!, errorMsg)
        })

        // Hides the form while a request runs so it cannot be edited or submitted twice.
        settingsViewModel.inProgress.observe(this, Observer<Boolean> { isLoading ->
            if (isLoading) {
                requireView().profileSettingsContainer.gone()
                requireView().progressBar.visible()
            } else {
                requireView().profileSettingsContainer.visible()
                requireView().progressBar.gone()
            }
        })

        // The success value is a string resource id, resolved here with getString before it is
        // shown.
        settingsViewModel.success.observe(this, Observer<Int> { successMsg ->
            showSuccessFloatingCafebar(context!!, getString(successMsg))
            actionsDelegate?.refreshProfileFragment()
        })

        settingsViewModel.logout.observe(this, Observer<Boolean> { isLoggedOut ->
            if (isLoggedOut) {
                redirectToLogin()
            }
        })

        // Every new profile emission fills the form again and replaces any unsaved edits.
        profileViewModel.profileDetails.observe(this, Observer<ExpertProfile> { userProfile ->
            initViews(userProfile)
        })

    }

    private fun initViews(user: ExpertProfile) {
        profileImageUrl = user.imageUrl
        requireView().userSettingsImage.loadImageFromUrl(user.imageUrl, placeHolder = R.color.background)
        requireView().customersNumber.text = user.numberOfCustomers
        // Income is shown with a currency prefix; a totalIncome of 1500 displays as "L.E 1500".
        requireView().incomeSum.text = "L.E " + user.totalIncome.toString()
        requireView().ratingsView.rating = user.rating.toFloat()
        requireView().rateValueText.text = user.rating
        // For example, a ratingCustomers of 12 displays as "(12 Customers)".
        requireView().rateRateGiversNumber.text = "(" + user.ratingCustomers + " Customers)"

        requireView().userSettingsName.setText(user.fullname)
        requireView().userSettingsPhone.setText(user.mobileNo)
        requireView().userSettingsEmail.setText(user.email)
        requireView().userSettingsBio.setText(user.bio)

        // Index order matches the submit handler: 0 is four weeks, 1 is eight and 2 is twelve.
        requireView().weekFourProgramPriceView.setPriceValue(user.programPrice[0].price)
        requireView().weekFourNutritionPriceView.setPriceValue(user.nutritionPrice[0].price)
        requireView().weekEightProgramPriceView.setPriceValue(user.programPrice[1].price)
        requireView().weekEightNutritionPriceView.setPriceValue(user.nutritionPrice[1].price)
        requireView().weekTwelveProgramPriceView.setPriceValue(user.programPrice[2].price)
        requireView().weekTwelveNutritionPriceView.setPriceValue(user.nutritionPrice[2].price)
    }

    @SuppressLint("CheckResult")
    private fun redirectToLogin() {
        // Preferences are cleared at once, before the database delete finishes, so they are gone
        // even if that delete fails.
        SharedPref.logoutAllPlatforms()
        val userDatabase = UserDatabase.getUserDatabase()
        Thread(Runnable {
            // subscribeOn moves the delete onto the IO scheduler, and observeOn returns the
            // callbacks to the main thread. On error the failure is only logged and the user stays
            // on this screen. On completion the app context starts LoginActivity, which needs
            // FLAG_ACTIVITY_NEW_TASK, and finishAffinity closes this task's activities so Back
            // cannot return to the logged-out profile.
            userDatabase.userDao().deleteAllTable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        log("Failed to delete user from database")
                    },
                    onComplete = {
                        val intent = Intent(App.application.applicationContext, LoginActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        App.application.applicationContext.startActivity(intent)
                        activity?.finishAffinity()
                    }
                )
        }).start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result delivered by the image picker
        if (requestCode == 42141 && resultCode == Activity.RESULT_OK) {
            val mPaths = data?.getStringArrayListExtra("EXTRA_IMAGE_PATH")
            if (mPaths != null) {
                // Multiple selection is disabled, so the first path is the chosen image. The local
                // path replaces profileImageUrl and is sent on the next submit.
                profileImageUrl = mPaths[0]
                requireView().userSettingsImage.loadImageFromUrl(profileImageUrl, placeHolder = R.drawable.expert_placeholder)
            }
        }
    }
}
