// Stand-in for KPermissions' PermissionRequest (com.github.fondesa:kpermissions): asks the activity for runtime permissions.
package com.fondesa.kpermissions.request

import com.fondesa.kpermissions.extension.PermissionRequestDSL

interface PermissionRequest {
    val callbacks: PermissionRequestDSL

    fun send()
}
