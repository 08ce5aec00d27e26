// Stand-in for Toggle's OnToggledListener (com.github.angads25:toggle): told when the user flips a switch.
package com.github.angads25.toggle.interfaces

import com.github.angads25.toggle.widget.ToggleableView

fun interface OnToggledListener {
    fun onSwitched(toggleableView: ToggleableView, isOn: Boolean)
}
