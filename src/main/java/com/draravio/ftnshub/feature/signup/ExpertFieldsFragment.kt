/*
 * Runs the expert sign-up form. It prefills name and email from a social-login user passed in the
 * host activity's intent, checks every field on submit, then fetches a Firebase instance ID token
 * and hands a parameter map to SignUpViewModel. Gender and profession are not typed: tapping
 * either field raises a modal flag on the view model, and the chosen value comes back through
 * setGenderModal or setExpertModal into the same field. The view model is taken from the activity,
 * so these flags and values are shared with anything else using that activity-scoped instance.
 */
package com.draravio.ftnshub.feature.signup

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.BundleUser
import com.draravio.ftnshub.data.models.UserType
import com.draravio.ftnshub.feature.login.LoginActivity
import com.draravio.ftnshub.utils.isValidEmail
import com.draravio.ftnshub.utils.isValidPasswordLength
import com.draravio.ftnshub.utils.validate
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.iid.FirebaseInstanceId
import com.hbb20.CountryCodePicker

/**
 * All widget lookups go through requireView(), so these methods may run only while the fragment's
 * view exists.
 */
class ExpertFieldsFragment : Fragment() {
    /**
     * Activity-scoped instance assigned in onActivityCreated; every listener and observer set up
     * there relies on it.
     */
    private lateinit var viewModel: SignUpViewModel
    /**
     * Social-login user read from the intent. It is null for a plain sign-up, in which case all
     * three social arguments to sendSignUpRequestAsExpert are null.
     */
    private var userBundleUser: BundleUser? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_expert_fields, container, false)
    }

    /**
     * The view model and intent both come from the host activity. viewModel is assigned before
     * observableModals runs at the end, and that call depends on it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(SignUpViewModel::class.java)
            // If the "USER_BUNDLE" extra is missing, userBundleUser stays null and the name and
            // email fields start empty.
            userBundleUser = it.intent.getParcelableExtra("USER_BUNDLE")
            userBundleUser?.let {
                requireView().findViewById<TextInputEditText>(R.id.expert_full_name)
                    .setText(it.name)

                requireView().findViewById<TextInputEditText>(R.id.expert_email)
                    .setText(it.email)
            }
        }
        // Nothing is sent unless every field passes. The social values come from the bundle, or
        // are null when there is none.
        requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener {
            if (validateInputFields())
                sendSignUpRequestAsExpert(
                    socialType = userBundleUser?.socialType,
                    socialIdString = userBundleUser?.id,
                    faceImage = userBundleUser?.imageUrl
                )
        }
        // The field acts as a button, and its value arrives later through setGenderModal in
        // observableModals.
        requireView().findViewById<TextInputEditText>(R.id.expert_gender).setOnClickListener {
            viewModel.showGenderModal.value = true
        }
        requireView().findViewById<TextInputEditText>(R.id.expert_profession).setOnClickListener {
            viewModel.showExpertModal.value = true
        }
        requireView().findViewById<TextView>(R.id.btn_show_terms_and_conditions)
            .setOnClickListener {
                val webpage = Uri.parse(getString(R.string.str_terms_and_conditions_url))
                val intent = Intent(Intent.ACTION_VIEW, webpage)

                // The intent is launched only if some installed app can handle ACTION_VIEW for the
                // URL. Calling startActivity with no handler would throw
                // ActivityNotFoundException.
                if (intent.resolveActivity(activity!!.packageManager) != null) {
                    startActivity(intent)
                }
            }
        observableModals()
    }

    /**
     * Each field's result is stored in its own val before the final && chain, so all eight
     * validate calls run even when an earlier one fails. With an empty name and a bad email, for
     * example, both checks still run. The method returns true only when all eight pass. Email gets
     * a format check, password a length check, and the rest only a non-empty check.
     */
    private fun validateInputFields(): Boolean {
        val nameInputText = requireView().findViewById<TextInputEditText>(R.id.expert_full_name)
        val isNameValid = validate(
            nameInputText,
            { it.isNotEmpty() },
            resources.getString(R.string.error_message_empty_field)
        )

        val emailInputText = requireView().findViewById<TextInputEditText>(R.id.expert_email)
        val isEmailValid = validate(
            emailInputText,
            { it.isValidEmail() },
            resources.getString(R.string.error_message_email)
        )

        val passwordInputText =
            requireView().findViewById<TextInputEditText>(R.id.expert_password)
        val isPasswordValid = validate(
            passwordInputText,
            { it.isValidPasswordLength() },
            resources.getString(R.string.error_message_password)
        )


        val phoneNumberInputText =
            requireView().findViewById<TextInputEditText>(R.id.expert_phone_number)
        val isPhoneNumberValid = validate(
            phoneNumberInputText,
            { it.isNotEmpty() },
            resources.getString(R.string.error_message_empty_field)
        )


        val genderInputText = requireView().findViewById<TextInputEditText>(R.id.expert_gender)
        val genderValid = validate(
            genderInputText,
            { it.isNotEmpty() },
            resources.getString(R.string.error_message_empty_field)
        )


        val experienceYearsInputText =
            requireView().findViewById<TextInputEditText>(R.id.expert_experience_years)
        val experienceYearsValid = validate(
            experienceYearsInputText,
            { it.isNotEmpty() },
            resources.getString(R.string.error_message_empty_field)
        )

        val professionInputText =
            requireView().findViewById<TextInputEditText>(R.id.expert_profession)
        val professionValid = validate(
            professionInputText,
            { it.isNotEmpty() },
            resources.getString(R.string.error_message_empty_field)
        )

        val yourSelfInputText =
            requireView().findViewById<TextInputEditText>(R.id.expert_describe_your_self)
        val yourSelfValid = validate(
            yourSelfInputText,
            { it.isNotEmpty() },
            resources.getString(R.string.error_message_empty_field)
        )

        return isNameValid
            && isEmailValid
            && isPasswordValid
            && isPhoneNumberValid
            && genderValid
            && experienceYearsValid
            && professionValid
            && yourSelfValid
    }

    // sends user's data, either SignUp through the app's credentials or SignUp with Instagram || Facebook.
    private fun sendSignUpRequestAsExpert(
        socialIdString: String?=null,
        faceImage: String?=null,
        socialType: String? = null
    ) {
        // The token fetch is asynchronous, so the map is built and sent only inside the success
        // listener. That listener is tied to the activity and is removed when the activity stops.
        // If the fetch fails, nothing is sent.
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(activity!!, {
                val newToken = it.token // new Instance ID token

                Log.e("newToken", "token received")

                // Field values are read when the callback fires, not when submit is tapped. All of
                // them except the password are trimmed. A null socialType is sent as an empty
                // social_type.
                val paramsMap = mutableMapOf(
                    "type" to UserType.Expert.type,
                    "fullname" to this.requireView().findViewById<TextInputEditText>(R.id.expert_full_name).text.toString()
                        .trim(),
                    "email" to this.requireView().findViewById<TextInputEditText>(R.id.expert_email).text.toString()
                        .trim(),
                    "password" to this.requireView().findViewById<TextInputEditText>(R.id.expert_password).text.toString(),
                    "country_code" to this.requireView().findViewById<CountryCodePicker>(R.id.country_code_picker).selectedCountryCode,
                    "mobile_no" to this.requireView().findViewById<TextInputEditText>(R.id.expert_phone_number).text.toString()
                        .trim(),
                    "gender" to this.requireView().findViewById<TextInputEditText>(R.id.expert_gender).text.toString()
                        .trim(),
                    "type_id" to this.requireView().findViewById<TextInputEditText>(R.id.expert_profession).text.toString()
                        .trim(),
                    "security_key" to "YOUR_SECURITY_KEY",
                    "years_of_experience" to this.requireView().findViewById<TextInputEditText>(R.id.expert_experience_years).text.toString()
                        .trim(),
                    "bio" to this.requireView().findViewById<TextInputEditText>(R.id.expert_describe_your_self).text.toString()
                        .trim(),
                    "device_type" to "0",
                    "device_token" to newToken,
                    "social_type" to (socialType ?: ""),
                    "image" to (faceImage ?: "X")
                )

                // The social ID is added under facebook_id or instagram_id only when socialType
                // matches one of LoginActivity's constants. Any other type, or null, sends no ID
                // key.
                if (socialIdString != null) {
                    if (socialType == LoginActivity.SOCIAL_TYPE_FACEBOOK) {
                        paramsMap["facebook_id"] = socialIdString
                    } else if (socialType == LoginActivity.SOCIAL_TYPE_INSTAGRAM) {
                        paramsMap["instagram_id"] = socialIdString
                    }
                }
                // The second argument is true only for Instagram. For example, a Facebook sign-up
                // passes false with facebook_id set.
                viewModel.signUpNewUser(paramsMap, socialType == LoginActivity.SOCIAL_TYPE_INSTAGRAM)
            })
    }

    /**
     * The observers use the fragment as lifecycle owner and copy each chosen modal value into its
     * field. They must be registered after viewModel is assigned.
     */
    private fun observableModals() {
        viewModel.setGenderModal.observe(this, Observer {
            requireView().findViewById<TextInputEditText>(R.id.expert_gender).setText(it)
        })

        viewModel.setExpertModal.observe(this, Observer {
            requireView().findViewById<TextInputEditText>(R.id.expert_profession).setText(it)
        })
    }

}
