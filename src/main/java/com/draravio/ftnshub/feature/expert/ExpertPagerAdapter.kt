/*
 * Supplies pager pages from a growing list of fragments. updateFragmentList only appends, and the
 * caller must then notify the pager so that getCount is read again.
 */
package com.draravio.ftnshub.feature.expert

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ExpertPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val fragmentList = arrayListOf<Fragment>()
    override fun getItem(position: Int) = fragmentList[position]

    override fun getCount() = fragmentList.size

    fun updateFragmentList(newList: List<Fragment>) {
        fragmentList.addAll(newList)
    }
}
