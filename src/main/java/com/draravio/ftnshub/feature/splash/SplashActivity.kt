/*
 * Runs the launch screen: after a one-second pause it checks connectivity, asks SplashViewModel
 * for the update status, and reacts to the three events the view model emits. The outcome can be
 * an update dialog (forced or optional), a retry/exit dialog, or navigation. Proceeding opens
 * NavigationActivity with any notification data carried over from the launching intent; otherwise
 * login or onboarding opens. Every startActivity here is followed by finish(), so the splash never
 * stays on the back stack.
 */
package com.draravio.ftnshub.feature.splash

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.NotificationCustomModel
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.feature.login.LoginActivity
import com.draravio.ftnshub.feature.navigation.NavigationActivity
import com.draravio.ftnshub.feature.onboarding.OnboardingActivity
import com.draravio.ftnshub.utils.NetworkUtil
import com.draravio.ftnshub.utils.isNormalString
import com.draravio.ftnshub.utils.showCustomDialog

class SplashActivity : AppCompatActivity() {

    private lateinit var viewModel: SplashViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        viewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)
        // The check runs on the main looper one second after creation. The observers are attached
        // below in this same onCreate, before that callback can fire, so no event is missed.
        Handler().postDelayed({ checkInternetConnection() }, 1000)
        bindViewModel()
    }

    private fun bindViewModel() {
        viewModel.proceedToApp.observe(this, Observer {
            // true means getUser returned a stored user, so go straight to the main screen.
            if (it) {
                val navigateIntent = Intent(this@SplashActivity, NavigationActivity::class.java)

                val notificationExtra =
                    intent.getParcelableExtra<NotificationCustomModel>("FROM_NOTIFICATION_KEY")

                // putExtra returns the intent, never null, so this comparison is true only when
                // the launching intent carried no parcelled notification.
                if (notificationExtra?.run {
                        navigateIntent.putExtra("FROM_NOTIFICATION_KEY", notificationExtra)
                    } == null) {
                    // No parcelled notification: rebuild it from the raw push extras
                    val title = if (intent.extras != null) intent.extras!!.getString("title") else null
                    val body = if (intent.extras != null) intent.extras!!.getString("body") else null

                    // A NotificationCustomModel needs both title and body; without them the main
                    // screen opens with no notification data.
                    if (body != null && body.isNormalString() && title != null) {
                        navigateIntent.putExtra("FROM_NOTIFICATION_KEY", NotificationCustomModel(title, body))
                    }

                }

                startActivity(navigateIntent)
                finish()
            } else {
                // false means no stored user. A non-empty ON_BOARDING preference means onboarding
                // was already seen, so login opens; an empty one sends the user through onboarding
                // first.
                if (SharedPref.getStringFromSharedPrefs("ON_BOARDING").isNotEmpty()) {
                    startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                } else {
                    startActivity(Intent(this@SplashActivity, OnboardingActivity::class.java))
                }
                finish()
            }
        })

        viewModel.outdatedVersion.observe(this, Observer {
            showUpdateAppDialog(it)
        })
        // The event value is ignored, so any failed update check shows the same retry/exit dialog
        // as having no network.
        viewModel.updateCheckFailed.observe(this, Observer {
            showNoInternetConnectionDialog()
        })
    }

    private fun checkInternetConnection() {
        if (NetworkUtil.isNetworkConnected(this)) {
            viewModel.getAppUpdateStatus()
        } else {
            showNoInternetConnectionDialog()
        }
    }

    private fun showNoInternetConnectionDialog() {
        val dialogTitle = getString(R.string.no_internet_connection)
        val dialogMessage = getString(R.string.str_connection_error_message)
        val dialogPositiveButtonTitle = getString(R.string.str_retry)
        val dialogNegativeButtonTitle = getString(R.string.str_exit)

        showCustomDialog(
            dialogTitle,
            dialogMessage,
            dialogPositiveButtonTitle,
            positiveAction = {
                checkInternetConnection()
            }, negativeButtonTitle = dialogNegativeButtonTitle, negativeAction = {
                finish()
            })
    }

    private fun showUpdateAppDialog(isForced: Boolean) {
        val dialogTitle = getString(R.string.str_new_update_title)
        val dialogMessage = getString(R.string.str_new_update_message)
        val dialogPositiveButtonTitle = getString(R.string.str_update)
        // A forced update offers only update or exit; an optional one lets the user skip and carry
        // on.
        val dialogNegativeButtonTitle = if (isForced) getString(R.string.str_exit) else getString(R.string.str_not_now)

        showCustomDialog(
            dialogTitle,
            dialogMessage,
            dialogPositiveButtonTitle,
            positiveAction = {
                openPlayStore()
            }, negativeButtonTitle = dialogNegativeButtonTitle, negativeAction = {
                if (isForced) {
                    finish()
                } else {
                    // Skipping hands control back to the view model, which ends in proceedToApp
                    // just like an up-to-date start.
                    viewModel.navigateToLoginOrHomeScreen()
                }
            })
    }

    private fun openPlayStore() {
        try {
            // The market scheme opens the store app; if no app handles it,
            // ActivityNotFoundException falls back to the web listing.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        } finally {
            // The splash closes whichever intent was started, so coming back from the store does
            // not land on this dialog again.
            finish()
        }
    }
}
