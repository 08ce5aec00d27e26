/*
 * Runs the sign-up form for the client user type and sends it through the sign-up view model
 * shared with the parent activity. Setup happens in onActivityCreated: it gets that view model,
 * fills the form from any user passed in the launching intent, and wires the buttons. Submitting
 * runs validateInputFields first; only if it passes does sendSignUpRequestAsClient fetch a
 * Firebase instance token, build the request map and pass it to signUpNewUser. Gender is chosen
 * through a modal: tapping the field raises a view model flag, and observableModals writes the
 * chosen value back into the field.
 */
package com.draravio.ftnshub.feature.signup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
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

class ClientFieldsFragment : Fragment() {

    /**
     * Scoped to the activity, so it holds the same state as the activity's other fragments; it is
     * assigned only when activity is non-null, and reading it before then throws.
     */
    private lateinit var viewModel: SignUpViewModel
    /**
     * Read from the launching intent under "USER_BUNDLE"; null when the extra is absent, in which
     * case the social id, image and type sent on submit are all null.
     */
    private var userBundleUser: BundleUser? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_client_fields, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let { parentActivity ->
            viewModel = ViewModelProviders.of(parentActivity).get(SignUpViewModel::class.java)
            // Only name and email are prefilled; every other field starts empty and must be filled
            // before validation passes.
            userBundleUser = parentActivity.intent.getParcelableExtra("USER_BUNDLE")

            userBundleUser?.let {
                requireView().findViewById<TextInputEditText>(R.id.client_full_name).setText(it.name)
                requireView().findViewById<TextInputEditText>(R.id.client_email).setText(it.email)
            }
        }

        requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener {
            if (validateInputFields()) {
                sendSignUpRequestAsClient(userBundleUser?.id, userBundleUser?.imageUrl, userBundleUser?.socialType)
            }
        }

        requireView().findViewById<TextInputEditText>(R.id.client_gender).setOnClickListener {
            // The fragment only raises this flag; the value comes back through setGenderModal,
            // which observableModals watches.
            viewModel.showGenderModal.value =  true
        }

        requireView().findViewById<TextView>(R.id.btn_show_terms_and_conditions).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.str_terms_and_conditions_url)))
            // Checking for a handler first means a device with no app for ACTION_VIEW on this URL
            // does nothing instead of throwing ActivityNotFoundException.
            if (intent.resolveActivity(activity!!.packageManager) != null) {
                startActivity(intent)
            }
        }

        observableModals()

    }

    /**
     * All six validations run before the results are combined, so every invalid field shows its
     * error at once; the && in the return cannot skip any of them.
     */
    private fun validateInputFields(): Boolean {
        val isNameValid = requireView().findViewById<TextInputEditText>(R.id.client_full_name)
            .validate({ name -> name.isNotEmpty() }, resources.getString(R.string.error_message_empty_field))

        val isEmailValid = requireView().findViewById<TextInputEditText>(R.id.client_email)
            .validate({ email -> email.isValidEmail() }, resources.getString(R.string.error_message_email))

        val isPasswordValid = requireView().findViewById<TextInputEditText>(R.id.client_password)
            .validate({ password -> password.isValidPasswordLength() }, resources.getString(R.string.error_message_password))

        val isPhoneNumberValid = requireView().findViewById<TextInputEditText>(R.id.client_phone_number)
            .validate({ phoneNumber -> phoneNumber.isNotEmpty() }, resources.getString(R.string.error_message_empty_field))

        val isGenderValid = requireView().findViewById<TextInputEditText>(R.id.client_gender)
            .validate({ gender -> gender.isNotEmpty() }, resources.getString(R.string.error_message_empty_field))

        val isTypeValid = requireView().findViewById<TextInputEditText>(R.id.client_sport)
            .validate({ type -> type.isNotEmpty() }, resources.getString(R.string.error_message_empty_field))

        return isNameValid && isEmailValid && isPasswordValid && isPhoneNumberValid && isGenderValid && isTypeValid
    }

    private fun sendSignUpRequestAsClient(socialId: String? = null, faceImage: String? = null, socialType: String? = null) {
        // The token is fetched asynchronously, so the form is read only when the task succeeds;
        // there is no failure listener, so a failed fetch sends no request.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener( activity as Activity ) { instanceIdResult ->
            val newToken = instanceIdResult.token

            // Text values are trimmed except the password; absent social data becomes "" for
            // social_type and "X" for image.
            val defaultParams = mutableMapOf(
                "type" to UserType.Client.type,
                "fullname" to requireView().findViewById<TextInputEditText>(R.id.client_full_name).text.toString().trim(),
                "email" to  requireView().findViewById<TextInputEditText>(R.id.client_email).text.toString().trim(),
                "password" to requireView().findViewById<TextInputEditText>(R.id.client_password).text.toString(),
                "country_code" to requireView().findViewById<CountryCodePicker>(R.id.country_code_picker).selectedCountryCode,
                "mobile_no" to requireView().findViewById<TextInputEditText>(R.id.client_phone_number).text.toString().trim(),
                "gender" to requireView().findViewById<TextInputEditText>(R.id.client_gender).text.toString().trim(),
                "type_id" to requireView().findViewById<TextInputEditText>(R.id.client_sport).text.toString().trim(),
                "security_key" to "SECURITY_KEY_PLACEHOLDER",
                "years_of_experience" to "0",
                "bio" to "Empty",
                "device_type" to "0",
                "device_token" to newToken,
                "social_type" to (socialType ?: ""),
                "image" to (faceImage ?: "X")
            )

            // social type "1" is Facebook, "3" is Instagram
            socialId?.let {
                // A socialType matching neither constant adds no id key even when socialId is set;
                // the second argument to signUpNewUser is true only for the Instagram type.
                when(socialType) {
                    LoginActivity.SOCIAL_TYPE_FACEBOOK -> {
                        defaultParams["facebook_id"] = socialId
                    }

                    LoginActivity.SOCIAL_TYPE_INSTAGRAM -> {
                        defaultParams["instagram_id"] = socialId
                    }
                }
            }

            // make sign up request
            viewModel.signUpNewUser(defaultParams, socialType == LoginActivity.SOCIAL_TYPE_INSTAGRAM)
        }
    }

    private fun observableModals() {
        // Writing the chosen value into the gender field is what lets its non-empty check in
        // validateInputFields pass.
        viewModel.setGenderModal.observe(this, Observer {
            requireView().findViewById<TextInputEditText>(R.id.client_gender).setText(it)
        })
    }
}
