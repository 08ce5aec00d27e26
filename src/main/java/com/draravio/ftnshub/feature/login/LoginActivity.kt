/*
 * Login screen offering email/password, Facebook and Instagram sign-in, each ending in a
 * LoginViewModel call that carries a Firebase instance ID token. Facebook results reach
 * callbackManager through onActivityResult and arrive at onFacebookUserSaved. Instagram tokens
 * come from InstagramLoginDialog via onTokenReceived, after which the view model emits the profile
 * on signInWithInstagram. Both social paths keep the profile in tempBundleUser so that a later
 * signupScreen emission can forward it to SignUpActivity. A true signInStatus replaces the task
 * with NavigationActivity.
 */
package com.draravio.ftnshub.feature.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.BundleUser
import com.draravio.ftnshub.data.models.FacebookUser
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.feature.navigation.NavigationActivity
import com.draravio.ftnshub.feature.signup.SignUpActivity
import com.draravio.ftnshub.subfeatures.getProgressDialogue
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.utils.hideKeyboard
import com.draravio.ftnshub.utils.isValidEmail
import com.draravio.ftnshub.utils.validate
import com.facebook.CallbackManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : AppCompatActivity(), SavedFBUserCallback, InstagramCallback {

    // Created in initFacebookLogin; onActivityResult forwards every result to it so the Facebook
    // button callback can fire.
    private lateinit var callbackManager: CallbackManager

    private lateinit var viewModel: LoginViewModel

    // Last social profile seen, null on the email path; it becomes the sign-up extra if the server
    // asks for registration.
    var tempBundleUser: BundleUser? = null

    // Social type codes sent to loginSocial and stored in BundleUser.
    companion object {
        const val SOCIAL_TYPE_FACEBOOK = "1"
        const val SOCIAL_TYPE_INSTAGRAM = "3"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Must follow setContentView because it touches fb_login_button from the inflated layout.
        initFacebookLogin()

        // The view model must exist before the click handlers and observers below use it.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        bindUiButtons()

        observableViewModel()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }


    // Tags the profile as Facebook, then fetches the instance ID token asynchronously and logs in
    // with it and the Facebook id; the listener is scoped to this activity.
    override fun onFacebookUserSaved(user: FacebookUser) {

        val bundleUser = BundleUser(user.id, user.name, user.email, user.imageUrl, SOCIAL_TYPE_FACEBOOK)

        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(this, object : OnSuccessListener<InstanceIdResult> {
                override fun onSuccess(instanceIdResult: InstanceIdResult) {
                    val newToken = instanceIdResult.token
                    viewModel.loginSocial(newToken, SOCIAL_TYPE_FACEBOOK, user.id)

                }

            })

        // Assigned synchronously, so it is already set when the token callback later calls
        // loginSocial.
        tempBundleUser = bundleUser

    }

    // The token is saved first; the profile fetched with it comes back through
    // signInWithInstagram.
    override fun onTokenReceived(token: String) {
        SharedPref.saveInstagramAccessToken(token)
        viewModel.getInstagramUser(token)
    }

    private fun initFacebookLogin() {
        callbackManager = CallbackManager.Factory.create()
        fb_login_button.setReadPermissions(listOf("email", "public_profile"))
        fb_login_button.registerCallback(this.callbackManager, CustomFacebookCallback(this))
    }


    private fun bindUiButtons() {

        btn_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val pass = validateInputFields()

                // Only valid input reaches the server; otherwise validate has already shown the
                // field errors.
                if (pass) {

                    FirebaseInstanceId.getInstance().instanceId
                        .addOnSuccessListener(this@LoginActivity, object : OnSuccessListener<InstanceIdResult> {
                            override fun onSuccess(instanceIdResult: InstanceIdResult) {
                                val newToken = instanceIdResult.token
                                // The email is trimmed but the password is sent exactly as typed.
                                viewModel.loginWithEmail(login_email.text.toString().trim(),login_password.text.toString(),newToken)
                            }

                        })

                    hideKeyboard(this@LoginActivity)

                }

            }
        })

        btn_sign_up.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@LoginActivity, SignUpActivity::class.java)
                startActivity(intent)
            }
        })


        connect_with_facebook.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Delegates to the SDK button so its registered CustomFacebookCallback handles the
                // outcome.
                fb_login_button.performClick()
            }
        })




        connect_with_instagram.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = InstagramLoginDialog(this@LoginActivity, this@LoginActivity)
                dialog.setCancelable(true)
                dialog.show()
            }
        })

        btn_show_terms_and_conditions.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val urlIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.str_terms_and_conditions_url))
                )
                // Starts only if some app can open the URL; otherwise the tap does nothing.
                if (urlIntent.resolveActivity(packageManager) != null) {
                    startActivity(urlIntent)
                }
            }
        })


    }

    private fun navigateToSignUpActivity(user: BundleUser?) {

        val intent = Intent(this@LoginActivity, SignUpActivity::class.java)

        user?.let {
            // On the email path user is null, so sign-up opens with no extra.
            intent.putExtra("USER_BUNDLE", it)
        }

        startActivity(intent)

    }

    private fun navigateToHomeActivity() {
        val intent = Intent(this@LoginActivity,
            NavigationActivity::class.java)
        // Clearing the task and finishing keeps Back from returning to the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    // Both validate calls run before the results are combined, so a bad email does not hide the
    // password error.
    internal fun validateInputFields(): Boolean {
        val isEmailValid = login_email.validate(
            { it.isValidEmail() },
            resources.getString(R.string.error_message_email)
        )

        val isPasswordValid = login_password.validate({
            it.isNotEmpty()
        }, resources.getString(R.string.error_message_empty_field))

        return isEmailValid && isPasswordValid
    }

    private fun observableViewModel() {

        // One dialog is shared by every loading change, shown on true and cancelled on false.
        val progressDialogue = getProgressDialogue(this, getString(R.string.str_loading))

        viewModel.loadingStatus.observe(this, Observer { loadingStatus ->
            if (loadingStatus)
                progressDialogue.show()
            else {
                progressDialogue.cancel()
            }
        })


        viewModel.signInStatus.observe(this, Observer { signIn ->
            if (signIn) {
                navigateToHomeActivity()
            }
        })


        // Mirrors the Facebook flow with the Instagram type code and the emitted user's id.
        viewModel.signInWithInstagram.observe(this, Observer { bundleUser ->
            FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener(this@LoginActivity, object : OnSuccessListener<InstanceIdResult> {
                    override fun onSuccess(instanceIdResult: InstanceIdResult) {
                        val newToken = instanceIdResult.token
                        viewModel.loginSocial(newToken, SOCIAL_TYPE_INSTAGRAM, bundleUser.id)
                    }

                })

            tempBundleUser = bundleUser
        })

        viewModel.signInError.observe(this, Observer { error ->
            showErrorFloatingCafebar(this, error)
        })


        viewModel.signupScreen.observe(this, Observer { shouldGoToSignup ->
            if (shouldGoToSignup) {
                // Passes whichever social profile was stored last, or null if only email was used.
                navigateToSignUpActivity(tempBundleUser)
            }
        })


    }


}
