// Stand-in for InfiniteCycleViewPager's HorizontalInfiniteCycleViewPager (com.github.devlight:infinitecycleviewpager): a plain ViewPager.
package com.gigamole.infinitecycleviewpager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * A plain ViewPager here, so its pages do not cycle endlessly as the real view's do.
 */
class HorizontalInfiniteCycleViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    fun notifyDataSetChanged() {
        adapter?.notifyDataSetChanged()
    }
}
