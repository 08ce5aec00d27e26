/*
 * Reports whether the device's active network is currently connected.
 */
package com.draravio.ftnshub.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {

    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network makes the result false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
