// Stand-in for KPermissions' PermissionNonce (com.github.fondesa:kpermissions): sends the request again, once.
package com.fondesa.kpermissions.nonce

class PermissionNonce internal constructor(private val request: () -> Unit) {
    private var used = false

    fun use() {
        if (used) return
        used = true
        request()
    }
}
