// Stand-in for KPermissions' listener DSL (com.github.fondesa:kpermissions): the callbacks a request reports to.
package com.fondesa.kpermissions.extension

import androidx.fragment.app.FragmentActivity
import com.fondesa.kpermissions.nonce.PermissionNonce
import com.fondesa.kpermissions.request.PermissionRequest
import com.fondesa.kpermissions.request.PermissionRequestBuilder

class PermissionRequestDSL {
    internal var accepted: ((Array<out String>) -> Unit)? = null
    internal var denied: ((Array<out String>) -> Unit)? = null
    internal var permanentlyDenied: ((Array<out String>) -> Unit)? = null
    internal var rationale: ((Array<out String>, PermissionNonce) -> Unit)? = null

    fun onAccepted(block: (permissions: Array<out String>) -> Unit) { accepted = block }
    fun onDenied(block: (permissions: Array<out String>) -> Unit) { denied = block }
    fun onPermanentlyDenied(block: (permissions: Array<out String>) -> Unit) { permanentlyDenied = block }
    fun onShouldShowRationale(block: (permissions: Array<out String>, nonce: PermissionNonce) -> Unit) { rationale = block }
}

fun FragmentActivity.permissionsBuilder(vararg permissions: String) = PermissionRequestBuilder(this, permissions)

fun PermissionRequest.listeners(block: PermissionRequestDSL.() -> Unit) = callbacks.block()
