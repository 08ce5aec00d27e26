/*
 * A ConstraintLayout that only inflates the report layout into itself at construction, adding no
 * behavior of its own.
 */
package com.draravio.ftnshub.views.homeView

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.draravio.ftnshub.R

class FeedbackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 1
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.view_report, this)
    }
}
