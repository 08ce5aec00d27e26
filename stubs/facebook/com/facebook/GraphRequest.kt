// Stand-in for Facebook's Graph API requests (com.facebook.android:facebook-core): /me answers the token's account.
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class GraphRequest private constructor(private val token: AccessToken, private val callback: GraphJSONObjectCallback) {
    var parameters = Bundle()

    /** Answers on the main thread with the asked "fields" (default id,name); email only with its permission. */
    fun executeAsync() {
        val account = token.account
        val values = mapOf(
            "id" to account.id,
            "name" to "${account.firstName} ${account.lastName}",
            "first_name" to account.firstName,
            "last_name" to account.lastName,
            "email" to account.email?.takeIf { "email" in token.permissions }
        )
        val json = JSONObject()
        (parameters.getString("fields") ?: "id,name").split(',').map { it.trim() }
            .forEach { field -> values[field]?.let { json.put(field, it) } }
        Handler(Looper.getMainLooper()).post { callback.onCompleted(json, GraphResponse()) }
    }

    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject, response: GraphResponse)
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken, callback: GraphJSONObjectCallback) = GraphRequest(accessToken, callback)
    }
}

class GraphResponse internal constructor()
