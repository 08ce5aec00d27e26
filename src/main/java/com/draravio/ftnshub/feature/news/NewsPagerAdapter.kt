/*
 * Supplies the news pager with two pages and their tab titles: index 0 is notifications, index 1
 * is messages, and any other index falls back to notifications. The pages come from each
 * fragment's shared getInstance, so the cached object is returned while it is alive.
 */
package com.draravio.ftnshub.feature.news

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.draravio.ftnshub.feature.news.messages.MessagesFragment
import com.draravio.ftnshub.feature.news.notifications.NotificationsFragment

class NewsPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {

    /**
     * FragmentPagerAdapter calls this only when its manager holds no fragment for the position
     * yet.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> NotificationsFragment.getInstance()
            1 -> MessagesFragment.getInstance()
            else -> NotificationsFragment.getInstance()
        }
    }

    override fun getCount(): Int {
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> "notification"
            1 -> "message center"
            else -> "notification"
        }
    }
}
