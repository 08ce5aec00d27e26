package com.draravio.ftnshub.feature

import com.draravio.ftnshub.AppTest
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.feature.login.LoginActivity
import com.draravio.ftnshub.feature.navigation.NavigationActivity
import com.draravio.ftnshub.feature.onboarding.OnboardingActivity
import com.draravio.ftnshub.feature.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class SplashTest : AppTest() {

    private fun nextScreenAfterSplash(): String {
        launch(SplashActivity::class.java)
        var next: String? = null
        idleUntil("the next screen") { next = nextStarted()?.component?.className; next != null }
        return next!!
    }

    @Test
    fun storedUserGoesHome() {
        signIn()
        assertEquals(NavigationActivity::class.java.name, nextScreenAfterSplash())
    }

    @Test
    fun noUserGoesToOnboardingThenToLoginOnceSeen() {
        assertEquals(OnboardingActivity::class.java.name, nextScreenAfterSplash())
        SharedPref.saveStringToSharedPrefs("ON_BOARDING", "YES")
        assertEquals(LoginActivity::class.java.name, nextScreenAfterSplash())
    }
}
