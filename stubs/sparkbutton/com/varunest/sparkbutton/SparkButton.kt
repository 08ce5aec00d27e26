// Stand-in for SparkButton (com.varunest:sparkbutton): an image button tinted by its checked state, with a pop animation.
package com.varunest.sparkbutton

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView

class SparkButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    private var checked = false

    init {
        setChecked(false)
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
        setColorFilter(if (checked) Color.parseColor("#E91E63") else Color.parseColor("#9E9E9E"))
        refreshDrawableState()
    }

    fun playAnimation() {
        animate().cancel()
        // Only scales the icon up and back; SparkButton's own animation also bursts circles and
        // dots around it.
        animate().scaleX(1.3f).scaleY(1.3f).setDuration(150)
            .withEndAction { animate().scaleX(1f).scaleY(1f).setDuration(150) }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val state = super.onCreateDrawableState(extraSpace + 1)
        return if (checked) mergeDrawableStates(state, intArrayOf(android.R.attr.state_checked)) else state
    }
}
