// Stand-in for Toggle's LabeledSwitch (com.github.angads25:toggle): the switch shows its on/off label.
package com.github.angads25.toggle.widget

import android.content.Context
import android.util.AttributeSet

class LabeledSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ToggleableView(context, attrs) {
    init {
        textOn = "ON"
        textOff = "OFF"
        showText = true
    }
}
