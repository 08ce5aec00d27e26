/*
 * Receives the access token that InstagramLoginDialog takes from the redirect URL.
 */
package com.draravio.ftnshub.feature.login

interface InstagramCallback {
    fun onTokenReceived(token:String)
}
