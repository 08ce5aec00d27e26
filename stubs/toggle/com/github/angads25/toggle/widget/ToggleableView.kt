// Stand-in for Toggle's ToggleableView (com.github.angads25:toggle): a switch whose listener hears only the user's flips.
package com.github.angads25.toggle.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Switch
import com.github.angads25.toggle.interfaces.OnToggledListener

/**
 * Unlike Toggle's ToggleableView, a custom-drawn View, this stub extends Android's Switch.
 */
abstract class ToggleableView(context: Context, attrs: AttributeSet?) : Switch(context, attrs) {
    private var listener: OnToggledListener? = null
    private var quiet = false

    init {
        setOnCheckedChangeListener { _, checked -> if (!quiet) listener?.onSwitched(this, checked) }
    }

    fun setOn(on: Boolean) {
        quiet = true
        isChecked = on
        quiet = false
    }

    fun setOnToggledListener(listener: OnToggledListener) {
        this.listener = listener
    }
}
