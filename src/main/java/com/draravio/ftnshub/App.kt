/*
 * Keeps a static handle to the running application so code with no Context of its own can reach
 * it.
 */
package com.draravio.ftnshub

import androidx.multidex.MultiDexApplication

import com.squareup.leakcanary.LeakCanary

class App : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // In LeakCanary's analyzer process setup stops here, so application stays uninitialized in
        // that process.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return
        }

        application = this
    }

    companion object {
        lateinit var application: App
    }

}
