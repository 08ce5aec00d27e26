package com.draravio.ftnshub.data

import android.preference.PreferenceManager
import androidx.room.EmptyResultSetException
import androidx.room.Room
import com.draravio.ftnshub.App
import com.draravio.ftnshub.AppTest
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.AddProgramDay
import com.draravio.ftnshub.data.models.AddProgramTask
import com.draravio.ftnshub.data.models.AddProgramWeek
import com.draravio.ftnshub.data.remote.login.LoginService
import com.draravio.ftnshub.data.remote.signup.SignUpService
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.feature.login.LoginActivity
import com.draravio.ftnshub.stubserver.PlansArea
import com.draravio.ftnshub.stubserver.Post
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** The data layer's services, Retrofit and Moshi set-up against the backend replacement, Room's user table and SharedPref. */
class DataLayerTest : AppTest() {

    private val dao get() = UserDatabase.userDatabase.userDao()

    private fun <T> io(single: Single<T>): T = single.subscribeOn(Schedulers.io()).blockingGet()
    private fun io(completable: Completable) = completable.subscribeOn(Schedulers.io()).blockingAwait()
    private fun storedUser(): User? = runCatching { io(dao.getUser()) }.getOrNull()
    private fun failure(call: () -> Any): Throwable = runCatching(call).exceptionOrNull() ?: throw AssertionError("call succeeded")

    @Test
    fun loginIssuesKeyThatFeedCallsAccept() {
        val email = "feed_${System.nanoTime()}@example.com"
        val account = server.addAccount("1", "Feed Tester", email, "secret1")
        val login = LoginService().loginWithEmail(email, "secret1", "token-1").blockingGet()
        assertEquals(200, login.code)
        assertEquals("Feed Tester", login.body.fullName)
        assertEquals(account.authorizationKey, login.body.authorizationKey)
        assertEquals("token-1", account.deviceToken)

        val key = login.body.authorizationKey
        val post = Post(server.nextId(), account.id, "1", "", "", "leg day", false).also { synchronized(server) { server.posts += it } }
        val dm = DataManager()
        assertEquals(200, dm.sendCommentPost(key, "${post.id}", "nice").blockingGet().code)
        val commentId = synchronized(server) { server.comments.single { it.postId == post.id }.id }
        dm.sendReplyComment(key, "$commentId", "thanks").blockingGet()

        val item = dm.getHome(key, "AlialaApp").blockingGet().body.single { it.post?.id == "${post.id}" }
        assertEquals("leg day", item.post!!.text)
        assertEquals("Feed Tester", item.post!!.user!!.fullname)
        val comment = item.comment!!.single()
        assertEquals("nice", comment.comment)
        assertEquals(listOf("thanks" to "Feed Tester"), comment.reply!!.map { it.comment to it.user?.fullname })
    }

    @Test
    fun serverErrorIsShownAndUnknownKeyForcesLogout() {
        val (account, _) = signIn()
        SharedPref.saveFtnsHubUser()

        val badLogin = failure { LoginService().loginWithEmail(account.email, "wrong", "t").blockingGet() }
        assertEquals("Invalid email or password", getErrorMessageRetrofit(badLogin))
        assertTrue(SharedPref.hasFtnsHubUserLoggedIn())

        val badKey = failure { DataManager().getHome("no-such-key", "AlialaApp").blockingGet() }
        assertEquals(App.application.getString(R.string.error_auth_token), getErrorMessageRetrofit(badKey))
        assertFalse(SharedPref.hasFtnsHubUserLoggedIn())
        var next: String? = null
        idleUntil("the stored user wiped and the login screen") {
            next = next ?: nextStarted()?.component?.className
            storedUser() == null && next != null
        }
        assertEquals(LoginActivity::class.java.name, next)
    }

    @Test
    fun multipartPlanUploadAndRawStringNote() {
        val (account, user) = signIn("0")
        val key = user.authorizationKey!!
        val squats = AddProgramTask("Squats", "5x5", "7", "", "", "", "", "", "")
        val week = AddProgramWeek(AddProgramDay(mutableListOf(squats), mutableListOf(), null, null, null, null, null))
        val weekType = Types.newParameterizedType(MutableList::class.java, AddProgramWeek::class.java)
        val weekJson = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter<List<AddProgramWeek>>(weekType).toJson(listOf(week))
        val image = File.createTempFile("plan", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)); deleteOnExit() }
        val dm = DataManager()

        val added = dm.addPlan(key, user.securityKey!!, "0", "Leg plan", weekJson, image.path).blockingGet()
        assertEquals(200, added.code)
        assertEquals("Plan added successfully", added.message)
        val plan = synchronized(server) { backend.area<PlansArea>().plans.single { it.owner == account.id } }
        assertEquals("Leg plan", plan.name)
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), server.files.getValue(plan.image).bytes)

        val task = dm.getProgramDetails(key, "${plan.id}", "0").blockingGet().body!!.single().week!!.sunday!!.single()
        assertEquals("Squats" to "7", task.title to task.videoId)

        val answer: String = dm.addNoteToProgram(key, task.id!!, "felt strong", "80").blockingGet()
        assertTrue(answer, answer.contains("Sent successfully"))
        val note = synchronized(server) { backend.area<PlansArea>().notes.single { it.userId == account.id } }
        assertEquals("felt strong" to "80", note.text to note.weight)
    }

    @Test
    fun roomKeepsUpdatesAndDeletesTheUserOnAnAcceptedSchema() {
        val (_, user) = signIn()
        assertEquals(user, storedUser())
        val renamed = user.copy(fullName = "Renamed", weight = "80", deviceToken = null)
        io(dao.updateUser(renamed))
        assertEquals(renamed, storedUser())
        io(dao.insertUser(renamed.copy(bio = "again")))
        assertEquals("again", storedUser()!!.bio)
        UserDatabase.userDatabase.openHelper.readableDatabase.query("SELECT COUNT(*) FROM user").use {
            it.moveToFirst(); assertEquals(1, it.getInt(0))
        }
        io(Completable.defer { dao.deleteAllTable() })   // it takes its statement when called, so off the main thread as the app calls it
        assertTrue(runCatching { io(dao.getUser()) }.exceptionOrNull() is EmptyResultSetException)

        // Without Room's master table the next open checks the table against User, as for a pre-packaged file.
        val name = "schema-${System.nanoTime()}"
        Room.databaseBuilder(App.application, UserDatabase::class.java, name).build().apply {
            openHelper.writableDatabase.execSQL("DROP TABLE room_master_table"); close()
        }
        Room.databaseBuilder(App.application, UserDatabase::class.java, name).build().apply { openHelper.writableDatabase; close() }
    }

    @Test
    fun signedUpUserRoundTripsThroughSharedPrefJson() {
        val email = "signup_${System.nanoTime()}@example.com"
        val fields = mapOf("type" to "1", "fullname" to "Pref Tester", "email" to email, "password" to "secret1", "country_code" to "+20",
            "mobile_no" to "100200", "gender" to "1", "type_id" to "2", "device_type" to "0", "device_token" to "t", "social_type" to "")
        val body = SignUpService().signUpNewUser(fields).blockingGet().body
        assertEquals("Pref Tester" to "100200", body.fullName to body.mobileNumber)

        SharedPref.saveSignedUpUser(body)
        val raw = PreferenceManager.getDefaultSharedPreferences(App.application).getString("FTNSHUB_USER", "")!!
        assertTrue(raw, raw.contains("\"fullname\":\"Pref Tester\"") && raw.contains("\"authorization_key\":"))
        val read = SharedPref.getSignedUpUser()
        assertEquals(listOf("Pref Tester", email, "100200", "2", body.authorizationKey),
            listOf(read.fullName, read.email, read.mobileNumber, read.typeId, read.authorizationKey))
    }
}
