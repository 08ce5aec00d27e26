// Stand-in for Facebook Login's access token (com.facebook.android:facebook-core): names the account and the granted permissions.
package com.facebook

class AccessToken internal constructor(internal val account: FacebookAccount, internal val permissions: List<String>)
