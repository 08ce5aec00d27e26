package com.draravio.ftnshub

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.remote.login.LoginService
import com.draravio.ftnshub.stubserver.Account
import com.draravio.ftnshub.stubserver.Backend
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.fail
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/**
 * Base of the job tests: the backend replacement runs on this machine (one per test JVM, as the app
 * builds its clients once), the app's Room user is cleared before each test, and the main looper is
 * run while the app's own io threads answer.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val backend: Backend by lazy { Backend().start().also { it.pointApp() } }
        private var serial = 0
    }

    val server get() = backend.db

    @Before
    fun clearStoredUser() {
        backend
        Completable.defer { UserDatabase.userDatabase.userDao().deleteAllTable() }.subscribeOn(Schedulers.io()).blockingAwait()
    }

    /** Runs the main looper, its clock going with real time, until check holds, for at most 10 s. */
    fun idleUntil(what: String = "the expected state", check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (check()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** A fresh account on the server, signed in through the app's own login call and stored as the app stores it. */
    fun signIn(type: String = "1", name: String = "Test User"): Pair<Account, User> {
        val email = "user${++serial}_${System.nanoTime()}@example.com"
        val account = server.addAccount(type, name, email, "secret1")
        val body = LoginService().loginWithEmail(email, "secret1", "device-token").blockingGet().body
        val user = body.mapToDatabaseUser()
        Completable.defer { UserDatabase.userDatabase.userDao().insertUser(user) }.subscribeOn(Schedulers.io()).blockingAwait()
        return account to user
    }

    private val launched = mutableListOf<ActivityController<*>>()

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { launched += it }

    /** Screens of one test are closed before the next, as some fragments are kept across activities. */
    @After
    fun closeScreens() = launched.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /**
     * Lays out the rows of the list that list() gives on this try one by one until one matches, and returns its
     * position and view. The list is looked up again on each try, as a screen can rebind or replace its rows.
     */
    fun rowAt(list: () -> RecyclerView?, what: String, match: (View) -> Boolean): Pair<Int, View> {
        var found: Pair<Int, View>? = null
        idleUntil(what) {
            val l = list()
            for (i in 0 until (l?.adapter?.itemCount ?: 0)) {
                l!!.scrollToPosition(i); l.measure(0, 0); l.layout(0, 0, 1080, 1920)
                found = l.findViewHolderForAdapterPosition(i)?.itemView?.takeIf(match)?.let { i to it }
                if (found != null) break
            }
            found != null
        }
        return found!!
    }

    /** The platform's media reader finds a 64 x 48 video of 2 ms at path, with a frame at 1 ms, as in a real recording. */
    fun videoFrameAt(path: String) {
        mapOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "64", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "48",
            MediaMetadataRetriever.METADATA_KEY_DURATION to "2").forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(path, key, value) }
        ShadowMediaMetadataRetriever.addFrame(path, 1000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
    }

    /** The width the platform reads from the image these bytes hold. */
    fun imageWidth(bytes: ByteArray): Int? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.width

    /** Every text shown under view. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
