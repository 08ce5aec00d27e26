// Stand-in for CafeBar (com.danimahardhika:cafebar): a message bar added to the bottom of the activity's content.
package com.danimahardhika.cafebar

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

class CafeBar private constructor(private val b: Builder) {
    private var bar: LinearLayout? = null

    private fun show() {
        val content = b.context.activity()?.findViewById<ViewGroup>(android.R.id.content)
        if (content == null) {
            Toast.makeText(b.context, b.content, Toast.LENGTH_LONG).show()
            return
        }
        val ctx = content.context
        val pad = (16 * ctx.resources.displayMetrics.density).toInt()
        val message = TextView(ctx).apply {
            text = b.content
            setTextColor(Color.WHITE)
            compoundDrawablePadding = pad
            if (b.icon != 0) setCompoundDrawablesWithIntrinsicBounds(b.icon, 0, 0, 0)
        }
        bar = LinearLayout(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(pad, pad / 2, pad, pad / 2)
            setBackgroundColor(b.theme?.color ?: Color.DKGRAY)
            fitsSystemWindows = b.fitSystemWindow
            addView(message, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            b.neutralText?.let { label ->
                addView(Button(ctx).apply {
                    text = label
                    setBackgroundColor(Color.TRANSPARENT)
                    if (b.neutralColor != 0) setTextColor(ContextCompat.getColor(ctx, b.neutralColor))
                    setOnClickListener {
                        b.onNeutral?.OnClick(this@CafeBar)
                        // This stub closes the bar itself once the neutral callback returns, while
                        // in CafeBar the bar stays until the callback calls cafeBar.dismiss().
                        dismiss()
                    }
                })
            }
        }
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        if (b.floating) params.setMargins(pad, pad, pad, pad)
        content.addView(bar, params)
        if (b.autoDismiss) bar?.postDelayed({ dismiss() }, 3500)
    }

    /**
     * This is private in the stub, so a callback cannot close the bar, while CafeBar offers
     * dismiss publicly.
     */
    private fun dismiss() {
        bar?.let { (it.parent as? ViewGroup)?.removeView(it) }
        bar = null
    }

    private fun Context.activity(): Activity? = this as? Activity ?: (this as? ContextWrapper)?.baseContext?.activity()

    class Builder(internal val context: Context) {
        internal var theme: CafeBarTheme? = null
        internal var neutralColor = 0
        internal var neutralText: String? = null
        internal var icon = 0
        internal var autoDismiss = true
        internal var floating = false
        internal var content = ""
        internal var fitSystemWindow = false
        internal var onNeutral: CafeBarCallback? = null

        fun theme(theme: CafeBarTheme) = apply { this.theme = theme }
        fun neutralColor(@ColorRes color: Int) = apply { neutralColor = color }
        fun neutralText(text: String) = apply { neutralText = text }
        fun icon(@DrawableRes icon: Int) = apply { this.icon = icon }
        fun autoDismiss(autoDismiss: Boolean) = apply { this.autoDismiss = autoDismiss }
        fun floating(floating: Boolean) = apply { this.floating = floating }
        fun content(content: String) = apply { this.content = content }
        fun fitSystemWindow() = apply { fitSystemWindow = true }
        fun onNeutral(callback: CafeBarCallback) = apply { onNeutral = callback }
        fun show() = CafeBar(this).also { it.show() }
    }

    companion object {
        @JvmStatic
        fun builder(context: Context) = Builder(context)
    }
}
