/*
 * Single-method callback that hands a saved FacebookUser to its implementer.
 */
package com.draravio.ftnshub.feature.login

import com.draravio.ftnshub.data.models.FacebookUser

interface SavedFBUserCallback {
    fun onFacebookUserSaved(user: FacebookUser)
}
