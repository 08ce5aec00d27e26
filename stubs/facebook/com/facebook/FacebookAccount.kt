// Stand-in for the Facebook account signed in on the device: a test sets FacebookAccount.current (none: sign-in is cancelled).
package com.facebook

data class FacebookAccount(val id: String, val firstName: String, val lastName: String, val email: String?) {
    companion object {
        @Volatile
        @JvmStatic
        var current: FacebookAccount? = null
    }
}
