/*
 * Drives the account screens against the stub server from the AppTest base: onboarding, email,
 * Facebook and Instagram login, terms links, client and expert sign-up, and logout, both from
 * settings and when the server rejects the authorization key. Each test launches a screen, fills
 * and clicks views by id, then idles the main looper through idleUntil until a started intent, a
 * shown text or a change on the server appears. Emails get a nanoTime suffix, so accounts made by
 * different tests never share one. storedUser reads Room on the io scheduler and turns an empty
 * table or any error into null.
 */
package com.draravio.ftnshub.feature

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.draravio.ftnshub.AppTest
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.BundleUser
import com.draravio.ftnshub.data.models.FacebookUser
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.feature.login.LoginActivity
import com.draravio.ftnshub.feature.navigation.NavigationActivity
import com.draravio.ftnshub.feature.onboarding.OnboardingActivity
import com.draravio.ftnshub.feature.signup.SignUpActivity
import com.facebook.FacebookAccount
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.hbb20.CountryCodePicker
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AccountJobsTest : AppTest() {

    /**
     * A getter, so each use returns the application of the current Robolectric run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Any exception, including Room's empty-result error, becomes null, so null means no user is
     * stored.
     */
    private fun storedUser(): User? =
        try { UserDatabase.userDatabase.userDao().getUser().subscribeOn(Schedulers.io()).blockingGet() } catch (e: Exception) { null }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * The EditText's error as a String, or null when the field shows none; tests compare it with
     * the validation messages.
     */
    private fun Activity.error(id: Int) = findViewById<EditText>(id).error?.toString()
    /**
     * The visible texts under the content view, gathered by the base class's texts, so hidden
     * views are left out.
     */
    private fun Activity.shown() = texts(findViewById(android.R.id.content))

    /**
     * Idles until nextStarted yields an intent and returns that intent; the lambda stores it
     * because idleUntil only takes a condition.
     */
    private fun awaitStarted(): Intent {
        var started: Intent? = null
        idleUntil("the next screen") { started = nextStarted(); started != null }
        return started!!
    }

    /** Clicks option in the bottom sheet the activity shows under tag. */
    private fun AppCompatActivity.pick(tag: String, option: Int) {
        var sheet: Fragment? = null
        // A sheet counts only once it is resumed, so its view exists when the option is clicked.
        idleUntil("the $tag") { sheet = supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isResumed }; sheet != null }
        sheet!!.requireView().findViewById<View>(option).performClick()
        // Waits until the sheet is removed, so a later pick or assertion does not find the old
        // sheet.
        idleUntil("the $tag to close") { !sheet!!.isAdded }
    }

    private fun newEmail(name: String) = "${name}_${System.nanoTime()}@example.com"

    @Test
    fun onboardingPagesEndWithContinueToLogin() {
        val onboarding = launch(OnboardingActivity::class.java).get()
        val pager = onboarding.findViewById<ViewPager>(R.id.onboardingPager)
        val next = onboarding.findViewById<View>(R.id.continueBtn)
        // Five pages, indices 0 to 4; the continue button should be visible only on index 4.
        assertEquals(5, pager.adapter!!.count)
        // Going back from 4 to 3 and forward again checks that the button hides again, not just
        // that it appears once.
        for (page in listOf(1, 2, 3, 4, 3, 4)) {
            pager.currentItem = page
            assertEquals(page == 4, next.isShown)
        }
        assertTrue(next.isShown)
        next.performClick()
        // Continue stores "YES" under ON_BOARDING, starts login and finishes onboarding.
        assertEquals("YES", SharedPref.getStringFromSharedPrefs("ON_BOARDING"))
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(onboarding.isFinishing)
    }

    @Test
    fun emailLoginStoresUserAndGoesHome() {
        val email = newEmail("lina")
        val account = server.addAccount("1", "Lina Email", email, "secret1")
        val login = launch(LoginActivity::class.java).get()
        login.type(R.id.login_email, email)
        login.type(R.id.login_password, "secret1")
        login.click(R.id.btn_login)

        val home = awaitStarted()
        assertEquals(NavigationActivity::class.java.name, home.component?.className)
        // CLEAR_TASK on the home intent means Back from home cannot return to the login screen.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val user = storedUser()!!
        // Compared as strings: the server's numeric id is formatted, while the stored User keeps
        // its id as text.
        assertEquals(listOf("${account.id}", email, account.authorizationKey), listOf(user.id, user.email, user.authorizationKey))
        // The login request carries the Firebase instance token, and the server keeps it as the
        // account's device token.
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result!!.token, account.deviceToken)
        assertTrue(login.isFinishing)
    }

    @Test
    fun loginChecksFieldsThenShowsTheServersMessage() {
        val email = newEmail("wrong")
        server.addAccount("1", "Wrong Password", email, "secret1")
        val login = launch(LoginActivity::class.java).get()
        // The password is left empty, so one click must flag both fields before any request is
        // made.
        login.type(R.id.login_email, "not-an-email")
        login.click(R.id.btn_login)
        assertEquals("Please enter a valid email", login.error(R.id.login_email))
        assertEquals("This field is required", login.error(R.id.login_password))

        login.type(R.id.login_email, email)
        login.type(R.id.login_password, "secret2")
        login.click(R.id.btn_login)
        // The email is now valid, so its error is cleared and the failure text can only come from
        // the server's answer.
        assertNull(login.error(R.id.login_email))
        idleUntil("the server's message") { "Invalid email or password" in login.shown() }

        // A null active network makes the app treat the device as offline, so even the correct
        // password must not log in.
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setActiveNetworkInfo(null)
        login.type(R.id.login_password, "secret1")
        login.click(R.id.btn_login)
        idleUntil("the offline message") { "No internet connection" in login.shown() }
        // The offline attempt leaves no started screen and no stored user.
        assertNull(nextStarted())
        assertNull(storedUser())
    }

    @Test
    fun facebookKnownGoesHomeUnknownGoesToPrefilledSignUp() {
        val facebookId = "fb${System.nanoTime()}"
        val email = newEmail("fay")
        // FacebookAccount.current is the account the Facebook button returns; the finally block
        // clears it so other tests do not see it.
        FacebookAccount.current = FacebookAccount(facebookId, "Fay", "Smith", email)
        try {
            val login = launch(LoginActivity::class.java)
            login.get().click(R.id.connect_with_facebook)
            val signUp = awaitStarted()
            assertEquals(SignUpActivity::class.java.name, signUp.component?.className)
            // The device turns: the login screen made again does not open sign-up again.
            login.recreate()
            shadowOf(Looper.getMainLooper()).idle()
            // After idling, nextStarted is still null, so the recreated login screen sent no
            // second sign-up intent.
            assertNull(nextStarted())
            val bundle = signUp.getParcelableExtra<BundleUser>("USER_BUNDLE")!!
            // The Facebook bundle joins first and last name ("Fay" + "Smith") and has social type
            // "1".
            assertEquals(listOf(facebookId, "Fay Smith", email, "1"), listOf(bundle.id, bundle.name, bundle.email, bundle.socialType))
            val form = launch(SignUpActivity::class.java, signUp).get()
            assertEquals("Fay Smith", form.findViewById<EditText>(R.id.client_full_name).text.toString())
            assertEquals(email, form.findViewById<EditText>(R.id.client_email).text.toString())

            // With the facebookId set on a server account, pressing the same button now logs in
            // and goes home.
            server.addAccount("1", "Fay Smith", email, "").facebookId = facebookId
            launch(LoginActivity::class.java).get().click(R.id.connect_with_facebook)
            assertEquals(NavigationActivity::class.java.name, awaitStarted().component?.className)
            assertEquals(facebookId, storedUser()!!.facebookId)
        } finally {
            FacebookAccount.current = null
        }
    }

    @Test
    fun instagramRedirectTokenLogsInOrOffersSignUp() {
        // instagramToken registers an Instagram user under the given name and returns its token;
        // server.instagram maps that token back to the user.
        val token = server.instagramToken("insta_${System.nanoTime()}")
        val insta = server.instagram[token]!!
        // Opens the Instagram dialog and imitates the redirect: the page finishing at the redirect
        // URL with an access_token fragment is where the dialog's WebViewClient reads the token.
        fun loginThroughInstagram() {
            val login = launch(LoginActivity::class.java).get()
            login.click(R.id.connect_with_instagram)
            val web = latestDialog()!!.findViewById<WebView>(R.id.webView)
            // The login page must be requested with response_type=token.
            assertTrue(shadowOf(web).lastLoadedUrl.contains("response_type=token"))
            shadowOf(web).webViewClient.onPageFinished(web, login.getString(R.string.redirect_url) + "#access_token=$token")
        }

        loginThroughInstagram()
        val signUp = awaitStarted()
        // The token is saved even though no account matches it, and the sign-up bundle has social
        // type "3".
        assertEquals(token, SharedPref.getInstagramAccessToken())
        assertEquals(SignUpActivity::class.java.name, signUp.component?.className)
        val bundle = signUp.getParcelableExtra<BundleUser>("USER_BUNDLE")!!
        assertEquals(listOf(insta.id, insta.username, "3"), listOf(bundle.id, bundle.name, bundle.socialType))

        // Once an account carries the Instagram id, the same flow ends on the home screen.
        server.addAccount("1", insta.username, newEmail("insta"), "").instagramId = insta.id
        loginThroughInstagram()
        assertEquals(NavigationActivity::class.java.name, awaitStarted().component?.className)
        assertEquals(insta.id, storedUser()!!.instagramId)
    }

    @Test
    fun termsLinksOpenTheBrowser() {
        val url = "https://ftnshub.example.com/terms"
        // A browser activity registered for https VIEW intents, so the terms intent resolves to
        // exactly this one activity.
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        }
        val login = launch(LoginActivity::class.java).get()
        val signUp = launch(SignUpActivity::class.java).get()
        // Three cases: the login screen, the client sign-up form, and the expert form after
        // switching; each must open the same terms URL.
        for ((screen, switch) in listOf(login to null, signUp to null, signUp to R.id.btn_expert)) {
            // The expert form's fields appear only after the switch, so the wait is for
            // expert_profession.
            switch?.let { screen.click(it); idleUntil("the expert form") { screen.findViewById<View>(R.id.expert_profession) != null } }
            screen.click(R.id.btn_show_terms_and_conditions)
            val opened = nextStarted()!!
            assertEquals(Intent.ACTION_VIEW to url, opened.action to opened.dataString)
            assertEquals(listOf(browser.className), app.packageManager.queryIntentActivities(opened, 0).map { it.activityInfo.name })
        }
    }

    @Test
    fun clientSignUpStoresUserAndGoesHome() {
        launch(LoginActivity::class.java).get().click(R.id.btn_sign_up)
        // Launched with the intent the sign-up button started, as it would open in the app.
        val form = launch(SignUpActivity::class.java, nextStarted()).get()
        val email = newEmail("sara")
        form.type(R.id.client_full_name, "Sara Client")
        form.type(R.id.client_email, email)
        form.type(R.id.client_password, "secret1")
        form.type(R.id.client_phone_number, "5551234")
        form.click(R.id.client_gender)
        form.pick("Gender Modal", R.id.modal_option_female)
        form.type(R.id.client_sport, "Running")
        // Phone code 44 must reach the server as countryCode "44", with the mobile number sent
        // apart from it.
        form.findViewById<CountryCodePicker>(R.id.country_code_picker).setCountryForPhoneCode(44)
        form.click(R.id.btn_submit)

        assertEquals(NavigationActivity::class.java.name, awaitStarted().component?.className)
        val account = server.accounts.first { it.email == email }
        // Client accounts are type "1", and the sport field is stored as typeId.
        assertEquals(listOf("1", "Sara Client", "Female", "Running", "44", "5551234"),
            listOf(account.type, account.fullname, account.gender, account.typeId, account.countryCode, account.mobileNo))
        assertEquals(account.authorizationKey, storedUser()!!.authorizationKey)
    }

    @Test
    fun signUpFormsMarkEveryBadFieldAndSendNothing() {
        val form = launch(SignUpActivity::class.java).get()
        form.type(R.id.client_email, "sara@")
        form.type(R.id.client_password, "12345")
        form.click(R.id.btn_submit)
        // One submit flags every required field in form order; "sara@" fails the email check and
        // "12345" the 6-character minimum.
        assertEquals(listOf("This field is required", "Please enter a valid email", "Password must be at least 6 characters",
            "This field is required", "This field is required", "This field is required"),
            listOf(R.id.client_full_name, R.id.client_email, R.id.client_password, R.id.client_phone_number, R.id.client_gender, R.id.client_sport).map { form.error(it) })
        form.click(R.id.client_gender)
        form.pick("Gender Modal", R.id.modal_cancel_gender)
        // Cancel in the gender sheet leaves the gender field empty.
        assertEquals("", form.findViewById<EditText>(R.id.client_gender).text.toString())

        form.click(R.id.btn_expert)
        idleUntil("the expert form") { form.findViewById<View>(R.id.expert_profession) != null }
        form.click(R.id.btn_submit)
        // The expert form checks its own eight fields, all of which must show an error.
        assertTrue(listOf(R.id.expert_full_name, R.id.expert_email, R.id.expert_password, R.id.expert_phone_number, R.id.expert_gender,
            R.id.expert_experience_years, R.id.expert_profession, R.id.expert_describe_your_self).all { form.error(it) != null })
        shadowOf(Looper.getMainLooper()).idle()
        // No dialog is showing after the failed submit.
        assertNull(latestDialog()?.takeIf { it.isShowing })
    }

    @Test
    fun expertSignUpFromInstagramAwaitsReview() {
        val instagramId = "ig${System.nanoTime()}"
        val email = newEmail("coach")
        val intent = Intent(app, SignUpActivity::class.java)
            .putExtra("USER_BUNDLE", BundleUser(instagramId, "coach_ig", null, "https://example.com/coach.png", "3"))
        val screen = launch(SignUpActivity::class.java, intent)
        var form = screen.get()
        form.click(R.id.btn_expert)
        idleUntil("the expert form") { form.findViewById<View>(R.id.expert_profession) != null }
        assertEquals("coach_ig", form.findViewById<EditText>(R.id.expert_full_name).text.toString())
        form.type(R.id.expert_email, email)
        form.type(R.id.expert_password, "secret1")
        form.type(R.id.expert_phone_number, "5559876")
        form.click(R.id.expert_gender)
        form.pick("Gender Modal", R.id.modal_option_male)
        // The device turns: the expert form stays, with what was typed and picked.
        form = screen.recreate().get()
        // The ?. calls let a missing field appear as null in the failed assertion instead of
        // throwing.
        assertEquals(listOf(email, "Male"), listOf(R.id.expert_email, R.id.expert_gender).map { form.findViewById<EditText>(it)?.text?.toString() })
        form.type(R.id.expert_experience_years, "5")
        form.click(R.id.expert_profession)
        form.pick("Expert Modal", R.id.modal_option_trainer)
        form.type(R.id.expert_describe_your_self, "Strength coach")
        form.click(R.id.btn_submit)

        var dialog: MaterialDialog? = null
        idleUntil("the confirmation") { dialog = (latestDialog() as? MaterialDialog)?.takeIf { it.isShowing }; dialog != null }
        assertTrue("Thanks for signing up. Your expert account will be reviewed soon." in texts(dialog!!.window!!.decorView))
        val account = server.accounts.first { it.email == email }
        // Expert accounts are type "0" with status "0" until reviewed; the profession goes to
        // typeId and the description to bio.
        assertEquals(listOf("0", "Male", "Trainer", "5", "Strength coach", "3", instagramId, "0"),
            listOf(account.type, account.gender, account.typeId, account.yearsOfExperience, account.bio, account.socialType, account.instagramId, account.status))
        // After expert sign-up, no user is stored locally.
        assertNull(storedUser())
        dialog!!.getActionButton(WhichButton.POSITIVE).performClick()
        // The dialog's positive button finishes the sign-up screen.
        assertTrue(form.isFinishing)
    }

    @Test
    fun logoutFromSettingsClearsEverythingAndShowsLogin() {
        // Runs once per account type: client "1", then expert "0".
        for (type in listOf("1", "0")) {
            val (account, _) = signIn(type)
            SharedPref.saveInstagramAccessToken("token")
            SharedPref.saveFacebookUser(FacebookUser("fb", "Fay Smith", "fay@example.com", "https://example.com/fay.png"))
            val home = launch(NavigationActivity::class.java).get()
            // The bottom menu fills in only after the screen is set up, so the test waits for the
            // profile item.
            idleUntil("the tabs") { home.findViewById<BottomNavigationView>(R.id.navigation).menu.findItem(R.id.navigation_profile) != null }
            home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_profile
            // Looked up on each call, because the fragment in fragmentHolder changes with the
            // selected tab.
            val profile = { home.supportFragmentManager.findFragmentById(R.id.fragmentHolder)?.view }
            // Waits until the profile shows the signed-in account's name, so its data has loaded.
            idleUntil("the profile") { profile()?.findViewById<TextView>(R.id.userName)?.text == account.fullname }
            // The profile has its own inner bottom navigation; selecting settings shows the logout
            // row.
            profile()!!.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.profile_settings
            var logout: View? = null
            // Waits for the click listener as well as the view, so the click below has an effect.
            idleUntil("the settings") { logout = home.findViewById<View>(R.id.userSettingsLogout)?.takeIf { it.hasOnClickListeners() }; logout != null }
            logout!!.performClick()
            // Other intents may come first; the sequence drains them until a login intent is
            // found.
            idleUntil("the login screen") { generateSequence { nextStarted() }.any { it.component?.className == LoginActivity::class.java.name } }
            // Logout also clears the account's key on the server.
            assertEquals("", account.authorizationKey)
            assertNull(storedUser())
            // Local state is reset: empty Instagram token, and both the Facebook and the app login
            // flags are false.
            assertEquals(listOf("", false, false), listOf(SharedPref.getInstagramAccessToken(), SharedPref.isLoggedWithFB(), SharedPref.hasFtnsHubUserLoggedIn()))
            assertTrue(home.isFinishing)
        }
    }

    @Test
    fun invalidAuthorizationKeyForcesLogout() {
        val (account, _) = signIn()
        SharedPref.saveInstagramAccessToken("token")
        // Changing the key on the server makes every request sent with the stored key fail
        // authorization.
        account.authorizationKey = "ended-elsewhere"
        launch(NavigationActivity::class.java)
        idleUntil("the login screen") { generateSequence { nextStarted() }.any { it.component?.className == LoginActivity::class.java.name } }
        // Every call the main screen made logs out on its own: let them all finish before the next test.
        var last = System.currentTimeMillis()
        // Keeps idling while log-out screens keep starting, and stops only once 1000 ms pass
        // without a new one.
        idleUntil("the other log-outs") { if (nextStarted() != null) last = System.currentTimeMillis(); System.currentTimeMillis() - last > 1000 }
        assertNull(storedUser())
        assertEquals("", SharedPref.getInstagramAccessToken())
    }
}
