/*
 * Supplies the three pages of the camera pager as Gallery, Photo and Video fragments, with
 * matching tab titles. getItem and getPageTitle share one position mapping, and getCount fixes how
 * many positions the pager asks for.
 */
package com.draravio.ftnshub.feature.camera

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.draravio.ftnshub.feature.camera.gallary.GalleryFragment
import com.draravio.ftnshub.feature.camera.photo.PhotoFragment
import com.draravio.ftnshub.feature.camera.video.VideoFragment

internal class GalleryPagerAdapter(fragmentManager:
    FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Returns a new fragment on each call; positions 0, 1 and 2 give Gallery, Photo and Video, and
     * any other index falls back to Photo.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> {
                return GalleryFragment()
            }
            1 -> {
                return PhotoFragment()
            }
            2 -> {
                return VideoFragment()
            }
            else -> {
                return PhotoFragment()
            }
        }
    }

    /**
     * Must stay equal to the number of positions handled in getItem and getPageTitle.
     */
    override fun getCount(): Int{
        return 3;
    }

    /**
     * Uses the same index mapping as getItem so each tab label lines up with its page; labels are
     * literal strings, not string resources.
     */
    override fun getPageTitle(position:Int) : CharSequence? {
        when (position) {
            0 -> {
                return("Gallery")
            }
            1 -> {
                return("Photo")
            }
            2 -> {
                return("Video")
            }
            else -> {
                return("Photo")
            }
        }
    }
}
