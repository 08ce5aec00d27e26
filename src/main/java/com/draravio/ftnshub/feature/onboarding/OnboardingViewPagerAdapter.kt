/*
 * Supplies the onboarding pager with one page per drawable in a fixed list, inflating a layout for
 * each position and setting its image. The inflated view itself is the key object returned from
 * instantiateItem. That is why isViewFromObject compares the view with the object directly, and
 * why destroyItem casts the object back to a View to remove it.
 */
package com.draravio.ftnshub.feature.onboarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.draravio.ftnshub.R
import kotlinx.android.synthetic.main.item_onboarding_view_pager.view.*

class OnboardingViewPagerAdapter : PagerAdapter() {

    // List order is page order, and the activity reads its size to detect the last page.
    val listOfImages = listOf(
        R.drawable.on_boarding_screen_1,
        R.drawable.on_boarding_screen_2,
        R.drawable.on_boarding_screen_3,
        R.drawable.on_boarding_screen_4,
        R.drawable.on_boarding_screen_5
    )

    override fun getCount(): Int {
        return listOfImages.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with attachToRoot false because a PagerAdapter must add the page to the
        // container itself, which happens below.
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_onboarding_view_pager, container, false)

        view.imageContent.setImageResource(listOfImages[position])

        container.addView(view)
        return view
    }



    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
