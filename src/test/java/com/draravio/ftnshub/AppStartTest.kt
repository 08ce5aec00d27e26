package com.draravio.ftnshub

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun applicationSetsItselfUpOnCreate() {
        assertSame(RuntimeEnvironment.getApplication(), App.application)
    }
}
