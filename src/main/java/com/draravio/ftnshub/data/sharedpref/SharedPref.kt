/*
 * Persists login state and small flags in the app's default SharedPreferences, which every call
 * reaches through App.application. Facebook and FTNS Hub users are stored as Moshi JSON strings,
 * and an empty string under a key means logged out, which is what the isLogged and has checks
 * test. The private logout helpers only blank their keys, so logoutAllPlatforms is the one public
 * path that also ends the Facebook SDK session and resets the animation flag. Writes use apply, so
 * they update memory at once and reach disk asynchronously.
 */
package com.draravio.ftnshub.data.sharedpref

import android.preference.PreferenceManager

import com.draravio.ftnshub.App
import com.draravio.ftnshub.data.models.AuthResponseBody
import com.draravio.ftnshub.data.models.FacebookUser
import com.facebook.login.LoginManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

object SharedPref {

    /**
     * Preference keys. FTNSHUB_USER is shared by saveSignedUpUser and saveFtnsHubUser, so
     * whichever writes later replaces the other's value.
     */
    private const val FACEBOOK_USER = "FACEBOOK_USER"
    private const val INSTAGRAM_ACCESS_TOKEN = "INSTAGRAM_ACCESS_TOKEN"
    private const val FTNSHUB_USER = "FTNSHUB_USER"
    private const val ANIMATION_STATUS = "ANIMATION_STATUS"

    fun saveFacebookUser(user: FacebookUser) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.application)
        // Each call builds a new Moshi with the Kotlin reflection adapter, and reads must use the
        // same setup so the JSON shape matches.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val facebookUserAdapter = moshi.adapter(FacebookUser::class.java)

        preferences.edit()
            .putString(FACEBOOK_USER, facebookUserAdapter.toJson(user))
            .apply()
    }

    @Throws(IOException::class)
    fun getFacebookUser(): FacebookUser {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.application)
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val facebookUserAdapter = moshi.adapter(FacebookUser::class.java)
        // With nothing saved this is the empty string, which is not valid JSON, so parsing fails;
        // check isLoggedWithFB first.
        val storedString = preferences.getString(FACEBOOK_USER, "")

        // The second !! throws if the stored JSON is the literal null.
        return facebookUserAdapter.fromJson(storedString!!)!!
    }

    fun isLoggedWithFB(): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.application)
        val storedString = preferences.getString(FACEBOOK_USER, "")

        // Any non-empty text counts here, so this does not check that the JSON parses.
        return storedString!!.isNotEmpty()
    }

    private fun logoutWithFB() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.application)
        preferences.edit()
            .putString(
                FACEBOOK_USER,
                ""
            )
            .apply()
    }

    fun saveStringToSharedPrefs(key: String, value: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.application)
        preferences.edit()
            .putString(key, value)
            .apply()
    }

    /**
     * Returns the empty string for a key that was never saved, so callers cannot tell that apart
     * from a stored empty value.
     */
    fun getStringFromSharedPrefs(key: String): String {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.application)
        val storedString = preferences.getString(key, "")

        return storedString!!
    }

    fun saveInstagramAccessToken(token : String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.application)
        preferences.edit()
            .putString(INSTAGRAM_ACCESS_TOKEN, token)
            .apply()
    }

    fun getInstagramAccessToken(): String {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.application)
        val storedString = preferences.getString(INSTAGRAM_ACCESS_TOKEN, "")

        return storedString!!
    }

    private fun logoutWithInstagram() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.application)
        preferences.edit()
            .putString(
                INSTAGRAM_ACCESS_TOKEN,
                ""
            )
            .apply()
    }

    fun saveSignedUpUser(user: AuthResponseBody) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.application)
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val authResponseAdapter = moshi.adapter(AuthResponseBody::class.java)

        preferences.edit()
            .putString(FTNSHUB_USER, authResponseAdapter.toJson(user))
            .apply()
    }

    /**
     * Stores a plain marker rather than JSON, which is enough for hasFtnsHubUserLoggedIn to report
     * true; getSignedUpUser reads JSON only.
     */
    fun saveFtnsHubUser() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.application)
        preferences.edit()
            .putString(FTNSHUB_USER, "logged in")
            .apply()
    }

    @Throws(IOException::class)
    fun getSignedUpUser(): AuthResponseBody {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.application)
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val authResponseAdapter = moshi.adapter(AuthResponseBody::class.java)
        val storedString = preferences.getString(FTNSHUB_USER, "")

        return authResponseAdapter.fromJson(storedString!!)!!
    }

    /**
     * True after either saveSignedUpUser or saveFtnsHubUser, until logoutAllPlatforms blanks the
     * key.
     */
    fun hasFtnsHubUserLoggedIn(): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.application)
        val storedString = preferences.getString(FTNSHUB_USER, "")

        return storedString!!.isNotEmpty()
    }

    private fun logoutWithFtnsHub() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.application)
        preferences.edit()
            .putString(
                FTNSHUB_USER,
                ""
            )
            .apply()
    }

    /**
     * Defaults to false when the flag was never written.
     */
    fun hasViewedAnimation(): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.application)
        return preferences.getBoolean(
            ANIMATION_STATUS,
            false
        )
    }

    fun saveViewAnimationStatus(status : Boolean) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.application)
        preferences.edit()
            .putBoolean(
                ANIMATION_STATUS,
                status
            )
            .apply()
    }

    /**
     * Ends the Facebook SDK session, then blanks all three stored credentials and resets the flag
     * so that hasViewedAnimation returns false again.
     */
    fun logoutAllPlatforms() {
        LoginManager.getInstance().logOut()
        logoutWithFB()
        logoutWithInstagram()
        logoutWithFtnsHub()
        saveViewAnimationStatus(false)
    }
}
