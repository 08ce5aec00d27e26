/*
 * Shows a swipeable series of onboarding images and lets the user go on to login from the final
 * page. The page-change listener toggles the continue button by comparing the selected index with
 * the adapter's image count. The dot indicator is bound to the pager after the adapter is
 * attached. Tapping continue stores an onboarding flag in shared preferences, opens LoginActivity
 * and finishes this screen, so back navigation does not return here.
 */
package com.draravio.ftnshub.feature.onboarding

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.feature.login.LoginActivity
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import kotlinx.android.synthetic.main.activity_onboarding.*

class OnboardingActivity : AppCompatActivity() {

    // Lazy single instance, so the pager and the last-page check in the listener read the same
    // image list.
    private val adapterOnboarding by lazy {
        OnboardingViewPagerAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        continueBtn.setOnClickListener {
            SharedPref.saveStringToSharedPrefs("ON_BOARDING", "YES")
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }

        onboardingPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) { }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) { }

            // With five images, selecting index 4 shows the button, and indices 0 to 3 hide it
            // again when the user swipes back.
            override fun onPageSelected(p0: Int) {
                // The continue button is only shown on the last page
                if (p0 == adapterOnboarding.listOfImages.size - 1) {
                    continueBtn.visible()
                } else {
                    continueBtn.gone()
                }
            }
        })


        // The listener is registered before the adapter is set, so it is already in place for
        // every later page change.
        onboardingPager.adapter = adapterOnboarding
        indicator.setViewPager(onboardingPager)
    }


}
