/*
 * Hosts the how-to-use image carousel. initViews gives a HowToUseAdapter to the list and adds
 * PagerSnapHelper paging so each swipe settles on one image. It then binds circleIndicator to the
 * same list and snap helper so the dots follow the current page.
 */
package com.draravio.ftnshub.views.homeView

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.PagerSnapHelper

import com.draravio.ftnshub.R

import kotlinx.android.synthetic.main.view_home_how_to_use.view.*

class HowToUseView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(context, R.layout.view_home_how_to_use, this)
    }

    fun initViews(@DrawableRes images: List<Int>) {
        // Each call builds a new adapter, so calling initViews again with another list replaces
        // the pages.
        val adapter = HowToUseAdapter(images)
        how_to_use_recycler_view.adapter = adapter
        val snapHelper = PagerSnapHelper()
        // A snap helper may only be attached once per RecyclerView
        if (how_to_use_recycler_view.onFlingListener == null)
            snapHelper.attachToRecyclerView(how_to_use_recycler_view)
        // The indicator is bound on every call, even when the snap-helper step above was skipped.
        circleIndicator.attachToRecyclerView(how_to_use_recycler_view, snapHelper)
    }
}
