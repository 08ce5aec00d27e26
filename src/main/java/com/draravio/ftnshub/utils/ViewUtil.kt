package com.draravio.ftnshub.utils

import android.animation.ValueAnimator
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator

object ViewUtil {

    /** Moves the view by translation along y and lets it spring back. */
    fun playSpringAnimation(view: View, translation: Float) {
        view.animate().translationY(translation).setDuration(150).withEndAction {
            view.animate().translationY(0f).setInterpolator(OvershootInterpolator()).setDuration(300).start()
        }.start()
    }

    /** Shows the view while it grows to scale and back, then gives it its former visibility. */
    fun playScaleAnimation(view: View, scale: Float) {
        val visibility = view.visibility
        view.visibility = View.VISIBLE
        view.animate().scaleX(scale).scaleY(scale).setDuration(150).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(150).withEndAction { view.visibility = visibility }.start()
        }.start()
    }

    fun expandValueAnimator(view: View) = expand(view, 300)

    fun customTipCollapse(view: View, duration: Int) = collapse(view, duration)

    fun dpToPx(dp: Int) = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /** Shows the view and animates its height from 0 to the height its content wants. */
    fun expand(view: View, duration: Int) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec((view.parent as? View)?.width ?: 0, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        animateHeight(view, 0, view.measuredHeight, duration) {
            view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            view.requestLayout()
        }
        view.visibility = View.VISIBLE
    }

    /** Animates the view's height down to 0, then hides it. */
    fun collapse(view: View, duration: Int) {
        animateHeight(view, view.height, 0, duration) { view.visibility = View.GONE }
    }

    private fun animateHeight(view: View, from: Int, to: Int, duration: Int, onEnd: () -> Unit) {
        if (duration == 0) {
            onEnd()
            return
        }
        view.layoutParams.height = from
        ValueAnimator.ofInt(from, to).apply {
            this.duration = duration.toLong()
            addUpdateListener {
                view.layoutParams.height = it.animatedValue as Int
                view.requestLayout()
                if (it.animatedFraction == 1f) onEnd()
            }
        }.start()
    }
}
