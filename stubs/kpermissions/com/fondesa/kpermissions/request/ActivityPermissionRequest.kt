// Stand-in for KPermissions' request over an activity (com.github.fondesa:kpermissions): checks, asks through a headless fragment, reports.
package com.fondesa.kpermissions.request

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fondesa.kpermissions.extension.PermissionRequestDSL
import com.fondesa.kpermissions.nonce.PermissionNonce

internal class ActivityPermissionRequest(
    private val activity: FragmentActivity,
    private val permissions: Array<out String>
) : PermissionRequest {
    override val callbacks = PermissionRequestDSL()

    override fun send() {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        when {
            missing.isEmpty() -> callbacks.accepted?.invoke(permissions)
            // The nonce handed to the rationale callback sends the request again only once and
            // ignores any later use() in this stub, whereas the library's nonce throws
            // PermissionNonceUsedException when it is used a second time.
            missing.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } && callbacks.rationale != null ->
                callbacks.rationale?.invoke(permissions, PermissionNonce(::ask))
            else -> ask()
        }
    }

    private fun ask() {
        val fragment = PermissionFragment().also { it.request = this }
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNowAllowingStateLoss()
        fragment.requestPermissions(permissions, REQUEST_CODE)
    }

    fun onResult(results: Map<String, Int>) {
        val denied = permissions.filter { results[it] != PackageManager.PERMISSION_GRANTED }
        when {
            // Empty results mean the request was interrupted: nothing granted, nothing refused for good.
            results.isEmpty() -> callbacks.denied?.invoke(permissions)
            denied.isEmpty() -> callbacks.accepted?.invoke(permissions)
            denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
                callbacks.permanentlyDenied?.invoke(denied.toTypedArray())
            else -> callbacks.denied?.invoke(denied.toTypedArray())
        }
    }

    private companion object {
        const val REQUEST_CODE = 986
    }
}

/** Receives the answer to the permission dialog for its request, then leaves the activity. */
class PermissionFragment : Fragment() {
    internal var request: ActivityPermissionRequest? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        request?.onResult(permissions.zip(grantResults.toList()).toMap())
    }
}
