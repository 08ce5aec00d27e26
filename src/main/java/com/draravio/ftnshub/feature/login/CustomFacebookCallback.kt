/*
 * Turns a successful Facebook login into a stored FacebookUser. onSuccess passes the access token
 * to getAndSaveUserProfile, which sends an asynchronous Graph "me" request for four fields. Its
 * callback builds the user, saves it through SharedPref and only then calls savedUserCallback, so
 * the user is already stored when the listener hears of it.
 */
package com.draravio.ftnshub.feature.login

import android.os.Bundle

import com.draravio.ftnshub.data.models.FacebookUser
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult

class CustomFacebookCallback(
        private val savedUserCallback: SavedFBUserCallback
) : FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult?) {
        // A login result without an access token makes onSuccess throw NullPointerException.
        getAndSaveUserProfile(result?.accessToken ?: throw NullPointerException())
    }

    private fun getAndSaveUserProfile(token: AccessToken) {
        GraphRequest.newMeRequest(token) { jsonObj, _ ->
            val firstName = jsonObj.getString("first_name")
            val lastName = jsonObj.getString("last_name")
            // Email may be missing from the response, so it falls back to an empty string.
            val email = if(jsonObj.has("email"))
                jsonObj.getString("email") else ""
            val id = jsonObj.getString("id")
            val photoUrl = "https://graph.facebook.com/$id/picture?type=normal"

            val fullName = "$firstName $lastName"

            val user = FacebookUser(id, fullName, email, photoUrl)
            SharedPref.saveFacebookUser(user)
            savedUserCallback.onFacebookUserSaved(user)
        }.also {
            val params = Bundle()
            // Limits the response to exactly the fields read in the callback above.
            params.putString("fields", "first_name,last_name,email,id")
            it.parameters = params
        }.executeAsync()
    }

    override fun onCancel() {
    }

    override fun onError(error: FacebookException?) {
    }
}
