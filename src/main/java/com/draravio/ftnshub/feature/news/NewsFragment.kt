/*
 * Shows the news section as a tabbed ViewPager with two pages, notifications and messages, and
 * picks the first page from a string argument. The companion keeps one shared instance, and
 * onDestroy clears it. onAttach must store the notifications delegate before onViewCreated runs,
 * because onViewCreated ends by asking that delegate for badge counts. Other code can switch pages
 * later through navigateToTab.
 */
package com.draravio.ftnshub.feature.news

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.draravio.ftnshub.R
import com.draravio.ftnshub.feature.home.HomeFragment
import com.draravio.ftnshub.feature.navigation.NavigationActivity
import com.google.android.material.tabs.TabLayout

class NewsFragment : Fragment(), NewsNavigationDelegate {

    companion object {
        var INSTANCE: NewsFragment? = null
        const val NOTIFICATIONS_SCREEN = "1"
        const val CHAT_SCREEN = "2"

        @JvmStatic
        fun getInstance(): NewsFragment {
            // Every call after the first returns the same fragment object, until it is destroyed
            // with its activity or tab.
            INSTANCE = INSTANCE ?: NewsFragment()
            return INSTANCE!!
        }
    }

    private lateinit var notificationsDelegate: HomeFragment.ActivityNotificationsDelegate

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The field is set only when the host context implements the interface, and onViewCreated
        // reads it unconditionally.
        if (context is HomeFragment.ActivityNotificationsDelegate) notificationsDelegate = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_news, container, false)

    override fun onDestroy() {
        super.onDestroy()
        // The shared reference is cleared only if it still points at this object, so a newer
        // instance stored by getInstance is kept.
        if (INSTANCE == this) INSTANCE = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // childFragmentManager ties the page fragments to this fragment rather than to the
        // activity.
        requireView().findViewById<ViewPager>(R.id.pagerNews).adapter =
            NewsPagerAdapter(childFragmentManager)
        requireView().findViewById<TabLayout>(R.id.newsTabLayout)
            .setupWithViewPager(requireView().findViewById(R.id.pagerNews))

        // A value of "1" selects page 0, and "2" selects page 1 with smooth scrolling. Null or any
        // other value falls back to page 0.
        when (arguments?.getString(NavigationActivity.BUNDLE_PARAM)) {
            NOTIFICATIONS_SCREEN -> requireView().findViewById<ViewPager>(R.id.pagerNews)
                .setCurrentItem(0)
            // The switch is posted to the pager's message queue and runs 100 ms later, after this
            // method has returned.
            CHAT_SCREEN -> requireView().findViewById<ViewPager>(R.id.pagerNews).postDelayed({
                requireView().findViewById<ViewPager>(R.id.pagerNews)
                    .setCurrentItem(1, true)
            }, 100)
            else -> requireView().findViewById<ViewPager>(R.id.pagerNews).setCurrentItem(0)
        }
        // The shared default is reset so that later opens start on notifications unless some
        // caller sets it again.
        NavigationActivity.newsOpenScreenByDefault = NOTIFICATIONS_SCREEN
        notificationsDelegate.getBadgesCount()
    }

    /**
     * The position goes straight to ViewPager: 0 is notifications and 1 is messages, as mapped in
     * NewsPagerAdapter.
     */
    override fun navigateToTab(position: Int) =
        requireView().findViewById<ViewPager>(R.id.pagerNews).setCurrentItem(position, true)

}
