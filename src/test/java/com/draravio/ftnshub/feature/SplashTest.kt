/*
 * Robolectric tests that launch SplashActivity and check where it leads: to NavigationActivity
 * once signIn() has run, to onboarding when no one is signed in, and to login once the
 * "ON_BOARDING" preference is "YES". Other tests change the update info in server.appUpdate or
 * turn off the shadow network, then check the update, retry and no-internet dialogs and what each
 * button starts. nextScreenAfterSplash and updateDialog each launch a fresh splash and wait with
 * idleUntil. updateDialog copies server.appUpdate first and puts the copy back in a finally block,
 * so a changed answer cannot leak into later launches or tests.
 */
package com.draravio.ftnshub.feature

import com.draravio.ftnshub.AppTest
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.feature.login.LoginActivity
import com.draravio.ftnshub.feature.navigation.NavigationActivity
import com.draravio.ftnshub.feature.onboarding.OnboardingActivity
import com.draravio.ftnshub.feature.splash.SplashActivity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SplashTest : AppTest() {

    /**
     * Returns the class name of the first started intent that has a component. The !! holds only
     * because the idleUntil condition becomes true only after next has been set.
     */
    private fun nextScreenAfterSplash(): String {
        launch(SplashActivity::class.java)
        var next: String? = null
        // An intent with no component, such as a plain view intent, gives a null class name, so
        // the loop keeps waiting.
        idleUntil("the next screen") { next = nextStarted()?.component?.className; next != null }
        return next!!
    }

    @Test
    fun storedUserGoesHome() {
        signIn()
        assertEquals(NavigationActivity::class.java.name, nextScreenAfterSplash())
    }

    @Test
    fun noUserGoesToOnboardingThenToLoginOnceSeen() {
        // With no user and no onboarding flag, the splash goes to onboarding. After "YES" is
        // stored under "ON_BOARDING", a second launch goes to login, so the key and value here
        // must match what the splash reads.
        assertEquals(OnboardingActivity::class.java.name, nextScreenAfterSplash())
        SharedPref.saveStringToSharedPrefs("ON_BOARDING", "YES")
        assertEquals(LoginActivity::class.java.name, nextScreenAfterSplash())
    }

    /** Presses a dialog button; AlertDialog hands the click on through the main looper. */
    private fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        // performClick only posts the dialog's handler message, so the main looper has to be idled
        // before the button's effect can be seen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Launches the splash with the server's update info set to (active, isForce, build) and waits for its dialog. */
    private fun updateDialog(active: Boolean, forced: Boolean, build: String): Pair<SplashActivity, AlertDialog?> {
        // toMap takes a copy, so the finally block can clear the map, which drops any keys added
        // here, and then put the original entries back.
        val saved = server.appUpdate.toMap()
        server.appUpdate.putAll(mapOf("active" to active, "isForce" to forced, "build" to build))
        try {
            val splash = launch(SplashActivity::class.java).get()
            var dialog: AlertDialog? = null
            // Stops on whichever comes first, a visible AlertDialog or a finishing splash, so a
            // launch that needs no update returns a null dialog.
            idleUntil("the update dialog or the next screen") {
                dialog = (latestDialog() as? AlertDialog)?.takeIf { it.isShowing }
                dialog != null || splash.isFinishing
            }
            return splash to dialog
        } finally {
            server.appUpdate.clear(); server.appUpdate.putAll(saved)
        }
    }

    @Test
    fun newerBuildAsksToUpdateForcedOrOptional() {
        // These tests treat builds "10" and "12" as newer than the installed one and "9" as not
        // newer. Both "10" and "12" show a dialog, and isForce decides its buttons: forced gives
        // Update/Exit, optional adds "Not now".
        val (forced, forcedDialog) = updateDialog(true, true, "12")
        assertTrue(texts(forcedDialog!!.window!!.decorView).containsAll(listOf("Update", "Exit")))
        forcedDialog.press(DialogInterface.BUTTON_POSITIVE)
        val store = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.draravio.ftnshub", store.dataString)
        assertTrue(forced.isFinishing)

        val (optional, optionalDialog) = updateDialog(true, false, "10")
        assertTrue(texts(optionalDialog!!.window!!.decorView).contains("Not now"))
        // "Not now" lets the splash carry on with its usual routing. No user is signed in, so that
        // leads to onboarding.
        optionalDialog.press(DialogInterface.BUTTON_NEGATIVE)
        var next: String? = null
        idleUntil("the next screen") { next = nextStarted()?.component?.className; next != null }
        assertEquals(OnboardingActivity::class.java.name, next)
        assertTrue(optional.isFinishing)
    }

    @Test
    fun buildNineOrInactiveUpdateGoesStraightOn() {
        // Forced but not newer, and newer but switched off: no dialog, the app goes on.
        for ((active, build) in listOf(true to "9", false to "15")) {
            // isForce is true in both cases, so only active and build decide whether a dialog
            // appears.
            val (splash, dialog) = updateDialog(active, true, build)
            assertNull(dialog)
            assertTrue(splash.isFinishing)
            // There is no wait here, because updateDialog returns a null dialog only once the
            // splash is finishing.
            assertEquals(OnboardingActivity::class.java.name, nextStarted()?.component?.className)
        }
    }

    @Test
    fun failedUpdateCheckOffersRetryOrExit() {
        // Same save and restore as updateDialog. The original entries go back right after the
        // retry dialog appears, so pressing Retry reads a valid answer.
        val saved = server.appUpdate.toMap()
        // An answer the app cannot read fails the check, as a server error or a timeout does.
        server.appUpdate["active"] = "unreadable"
        val splash = try {
            launch(SplashActivity::class.java).get().also { idleUntil("the retry dialog") { latestDialog()?.isShowing == true } }
        } finally {
            server.appUpdate.clear(); server.appUpdate.putAll(saved)
        }
        // While the retry dialog is showing, the splash must not have started anything.
        assertNull(nextStarted())
        (latestDialog() as AlertDialog).press(DialogInterface.BUTTON_POSITIVE)
        idleUntil("the next screen") { nextStarted()?.component?.className == OnboardingActivity::class.java.name }
        assertTrue(splash.isFinishing)
    }

    @Test
    fun noInternetDialogRetriesUntilOnline() {
        val connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val online = (RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // A null active network makes the splash treat the device as offline.
        connectivity.setActiveNetworkInfo(null)
        val splash = launch(SplashActivity::class.java).get()
        idleUntil("the no-internet dialog") { latestDialog()?.isShowing == true }
        val offline = latestDialog() as AlertDialog
        assertTrue(texts(offline.window!!.decorView).containsAll(listOf("No internet connection", "Retry", "Exit")))

        offline.press(DialogInterface.BUTTON_POSITIVE)
        // A Retry while still offline must show a new dialog. The !== check makes sure the old
        // dialog is not mistaken for it.
        idleUntil("the dialog again") { latestDialog() !== offline && latestDialog()?.isShowing == true }
        assertNull(nextStarted())

        // With the network back, the next Retry passes the check and the splash moves on.
        connectivity.setActiveNetworkInfo(online)
        (latestDialog() as AlertDialog).press(DialogInterface.BUTTON_POSITIVE)
        idleUntil("the next screen") { nextStarted() != null }
        assertTrue(splash.isFinishing)

        // A fresh offline launch checks the other button: Exit (the negative button) finishes the
        // splash.
        connectivity.setActiveNetworkInfo(null)
        launch(SplashActivity::class.java).get().also { s ->
            idleUntil("the no-internet dialog") { latestDialog()?.isShowing == true }
            (latestDialog() as AlertDialog).press(DialogInterface.BUTTON_NEGATIVE)
            assertTrue(s.isFinishing)
        }
    }
}
