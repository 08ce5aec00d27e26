/*
 * Sign-up screen that swaps a client form and an expert form in one fragment holder, and drives
 * two modal sheets and a loading dialog from LiveData on SignUpViewModel. Tapping a form button
 * swaps fragments, and picking an option in a modal writes the choice and a close flag into the
 * view model, whose observers here show or dismiss the modals. publishUi must run before the
 * observers are attached, because they read the modals it builds. A successful non-expert sign-up
 * opens the navigation screen; an expert sign-up gets a confirmation dialog, after which the
 * screen closes. Leaving through system back or the back button logs out of Facebook.
 */
package com.draravio.ftnshub.feature.signup

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.hasActionButton
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.UserType
import com.draravio.ftnshub.feature.navigation.NavigationActivity
import com.draravio.ftnshub.subfeatures.ExpertTypeModal
import com.draravio.ftnshub.subfeatures.GenderModal
import com.draravio.ftnshub.subfeatures.ModalSheetListener
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.facebook.login.LoginManager
import kotlinx.android.synthetic.main.activity_sign_up.*

class SignUpActivity : AppCompatActivity(), ModalSheetListener
{

    private lateinit var viewModel: SignUpViewModel
    // Holds supportFragmentManager; set in onCreate before publishUi and the form swaps use it.
    private lateinit var fragmentManager: FragmentManager

    private lateinit var genderModal: GenderModal
    private lateinit var expertTypeModal: ExpertTypeModal

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        fragmentManager = supportFragmentManager

        publishUi()
        bindButtons()
        // The observers below need this view model, and observableModals also needs the modals
        // that publishUi has just created.
        viewModel = ViewModelProviders.of(this).get(SignUpViewModel::class.java)
        observableViewModel()
        observableModals()

    }


    // Each option stores its label from string resources in setGenderModal or setExpertModal, then
    // sets the matching show flag to false, which the observer in observableModals turns into a
    // dismiss. The cancel ids only close the modal, and ids not listed here do nothing.
    override fun onOptionClicked(id: Int)
    {
        when (id)
        {
            R.id.modal_option_male ->
            {
                viewModel.setGenderModal.value = resources.getString(R.string.str_male)
                viewModel.showGenderModal.value = false
            }
            R.id.modal_option_female ->
            {
                viewModel.setGenderModal.value = resources.getString(R.string.str_female)
                viewModel.showGenderModal.value = false
            }
            R.id.modal_cancel_gender ->
            {
                viewModel.showGenderModal.value = false

            }
            R.id.modal_option_both ->
            {
                viewModel.setExpertModal.value = resources.getString(R.string.str_nutrition_and_training)
                viewModel.showExpertModal.value = false
            }
            R.id.modal_option_trainer ->
            {
                viewModel.setExpertModal.value = resources.getString(R.string.str_trainer)
                viewModel.showExpertModal.value = false
            }
            R.id.modal_option_nutritionist ->
            {
                viewModel.setExpertModal.value = resources.getString(R.string.str_nutritionist)
                viewModel.showExpertModal.value = false
            }
            R.id.modal_cancel_expert ->
            {
                viewModel.showExpertModal.value = false
            }
        }
    }


    // The default back handling runs first, then the Facebook session is cleared, so leaving
    // sign-up this way does not keep the user logged in.
    override fun onBackPressed()
    {
        super.onBackPressed()
        LoginManager.getInstance().logOut()
    }

    //region UI Setup
    private fun publishUi()
    {
        // The client form is the one shown when the screen opens; a recreated screen keeps the
        // form it had.
        if (fragmentManager.findFragmentById(R.id.singup_fragment_holder) == null) beginClientFieldsTransaction()

        genderModal = GenderModal()
        expertTypeModal = ExpertTypeModal()
    }
    //endregion

    //region Extra Functions

    private fun bindButtons()
    {
        btn_expert.setOnClickListener {
            bindExpertButton()
        }

        btn_client.setOnClickListener {
            bindClientButton()
        }

        btn_back.setOnClickListener {
            LoginManager.getInstance().logOut()
            finish()
        }
    }


    // The tapped button is disabled so the same form cannot be replaced again while it is shown,
    // and the text colours mark which form is active.
    private fun bindExpertButton()
    {
        btn_expert.isEnabled = false
        btn_client.isEnabled = true

        btn_expert.setTextColor(resources.getColor(R.color.colorDisabledButton))
        btn_client.setTextColor(resources.getColor(R.color.colorLogo))
        beginExpertFieldsTransaction()
    }


    private fun bindClientButton()
    {
        btn_client.isEnabled = false
        btn_expert.isEnabled = true

        btn_client.setTextColor(resources.getColor(R.color.colorDisabledButton))
        btn_expert.setTextColor(resources.getColor(R.color.colorLogo))
        beginClientFieldsTransaction()
    }


    // Each swap puts a new fragment in the holder without a back stack entry, so values typed into
    // the form being replaced are not kept.
    private fun beginExpertFieldsTransaction()
    {
        fragmentManager.beginTransaction()
                .replace(R.id.singup_fragment_holder, ExpertFieldsFragment())
                .commit()
    }

    private fun beginClientFieldsTransaction()
    {
        fragmentManager.beginTransaction()
                .replace(R.id.singup_fragment_holder, ClientFieldsFragment())
                .commit()
    }


    private fun observableViewModel()
    {
        // One dialog serves every loadingStatus change: true shows it and false cancels it.
        // Because it cannot be cancelled by the user, it stays up until the view model reports
        // that loading has ended.
        val dialog = ProgressDialog(this)
                .apply {
                    setTitle("")
                    setMessage(getString(R.string.str_loading))
                    isIndeterminate = true
                    setCancelable(false)
                }

        viewModel.loadingStatus.observe(this) { loadingStatus ->
            if (loadingStatus) dialog.show()
            else dialog.cancel()
        }

        // Each error message from the view model is shown as a floating bar over this screen.
        viewModel.signUpError.observe(this) { errorMessage ->
            showErrorFloatingCafebar(this, errorMessage)
        }

        // The pair carries success in first and the user type in second. A pair with first false
        // does nothing here, since errors arrive through signUpError.
        viewModel.signUpStatus.observe(this) { signUpStatus ->

            if (signUpStatus.first) // case of successful sign up
            {
                // Any type other than UserType.Expert.type counts as a client and goes straight to
                // the home screen.
                if ((signUpStatus.second) != UserType.Expert.type)
                {
                    // Navigate to home page
                    navigateToHomeActivity()
                    finish()
                }
                else
                {
                    //Show a dialog confirming the expert sign up
                    MaterialDialog(this).show {
                        title(text = getString(R.string.app_name))
                        message(text = getString(R.string.success_signup_for_expert))
                        hasActionButton(WhichButton.POSITIVE)
                        positiveButton(R.string.signup_dialog_expert_ok) {
                            finish()
                        }
                        cancelOnTouchOutside(true)
                        setOnCancelListener {
                            finish()
                        }
                    }
                }
            }

        }
    }

    private fun observableModals()
    {
        // A true value shows the modal and a false value dismisses it, so onOptionClicked closes a
        // modal by setting false. A recreated screen gets the last value again with modals it has
        // not shown, which are left alone.
        viewModel.showGenderModal.observe(this) { it ->
            if (it) genderModal.show(supportFragmentManager, "Gender Modal")
            else if (genderModal.isAdded) genderModal.dismiss()
        }

        viewModel.showExpertModal.observe(this) { it ->
            if (it) expertTypeModal.show(supportFragmentManager, "Expert Modal")
            else if (expertTypeModal.isAdded) expertTypeModal.dismiss()
        }
    }


    // finishAffinity closes this activity and the ones below it in the task. NEW_TASK together
    // with CLEAR_TASK then starts NavigationActivity as the root of a fresh task, so pressing back
    // from home cannot return to sign-up or login.
    internal fun navigateToHomeActivity()
    {
        val intent = Intent(this, NavigationActivity::class.java)

        finishAffinity()

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }


    //endregion



}
