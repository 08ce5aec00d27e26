// Stand-in for KPermissions' PermissionRequestBuilder (com.github.fondesa:kpermissions).
package com.fondesa.kpermissions.request

import androidx.fragment.app.FragmentActivity

class PermissionRequestBuilder internal constructor(
    private val activity: FragmentActivity,
    private val permissions: Array<out String>
) {
    fun build(): PermissionRequest = ActivityPermissionRequest(activity, permissions)
}
