package com.draravio.ftnshub

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.draravio.ftnshub.feature.splash.SplashActivity
import com.draravio.ftnshub.stubserver.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start: runs the app as a phone would, against the backend replacement on this machine.
 * Launches the manifest's launcher activity, runs the main looper, follows the screens the app opens,
 * prints each one (class and visible texts) and saves it as a PNG under target/screens/.
 * Run: mvn -B test -Dtest=StartApp -Dstart.seconds=10 (not part of the normal test run).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        Backend().start().pointApp()
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val application = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + 1000 * (System.getProperty("start.seconds") ?: "10").toLong()
        var shown = ""
        var screens = 0
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            application.nextStartedActivity?.let { next ->
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, next).setup().get()
            }
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            val root = dialog?.window?.decorView ?: activity.window.decorView
            val screen = "${activity.javaClass.simpleName}${if (dialog != null) " + dialog" else ""}: ${texts(root)}"
            if (screen != shown) {
                shown = screen
                println("SCREEN ${++screens}: $screen")
                save(root, File("target/screens/$screens-${activity.javaClass.simpleName}.png"))
            }
            Thread.sleep(50)
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is android.widget.TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun save(view: View, file: File) {
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
