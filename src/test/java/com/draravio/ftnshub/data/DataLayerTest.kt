/*
 * Checks two data-layer paths directly, after signIn from the AppTest base has put a session in
 * place. First, a raw-string API call sent with a key the server does not know must map to the
 * auth-token message and send the app back to login. Second, Room's user table must keep one row
 * through update, re-insert and delete, and must pass Room's schema check when reopened. The io
 * helpers run each Rx source on the io scheduler and block for its result, so Room is not touched
 * from the test thread.
 */
package com.draravio.ftnshub.data

import androidx.room.EmptyResultSetException
import androidx.room.Room
import com.draravio.ftnshub.App
import com.draravio.ftnshub.AppTest
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.feature.login.LoginActivity
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** What the screen tests do not reach: the raw-string client's refusal and Room's user table against the app's queries. */
class DataLayerTest : AppTest() {

    /**
     * A getter, so each use reads whatever database UserDatabase holds at that moment.
     */
    private val dao get() = UserDatabase.userDatabase.userDao()

    /**
     * Blocks until the Single ends on an io thread; an error reaches the caller as the exception
     * thrown by blockingGet.
     */
    private fun <T> io(single: Single<T>): T = single.subscribeOn(Schedulers.io()).blockingGet()
    private fun io(completable: Completable) = completable.subscribeOn(Schedulers.io()).blockingAwait()
    /**
     * Any failure, including the empty-table error, becomes null, so null here means no readable
     * user.
     */
    private fun storedUser(): User? = runCatching { io(dao.getUser()) }.getOrNull()
    /**
     * Turns a call that must fail into its Throwable; if the call succeeds, the test fails with
     * "call succeeded".
     */
    private fun failure(call: () -> Any): Throwable = runCatching(call).exceptionOrNull() ?: throw AssertionError("call succeeded")

    @Test
    fun rawStringCallWithAnUnknownKeyGivesTheAuthError() {
        signIn()
        val refused = failure { DataManager().addNoteToProgram("no-such-key", "1", "felt strong", "80").blockingGet() }
        assertEquals(App.application.getString(R.string.error_auth_token), getErrorMessageRetrofit(refused))
        // Drains nextStarted until a LoginActivity intent appears, so other screens started before
        // it do not end the wait early.
        idleUntil("the login screen") { generateSequence { nextStarted() }.any { it.component?.className == LoginActivity::class.java.name } }
    }

    @Test
    fun roomKeepsUpdatesAndDeletesTheUserOnAnAcceptedSchema() {
        val (_, user) = signIn()
        assertEquals(user, storedUser())
        val renamed = user.copy(fullName = "Renamed", weight = "80", deviceToken = null)
        io(dao.updateUser(renamed))
        assertEquals(renamed, storedUser())
        // Inserting with the same id replaces the row instead of adding one, and the COUNT query
        // below checks that exactly 1 row is left.
        io(dao.insertUser(renamed.copy(bio = "again")))
        assertEquals("again", storedUser()!!.bio)
        UserDatabase.userDatabase.openHelper.readableDatabase.query("SELECT COUNT(*) FROM user").use {
            it.moveToFirst(); assertEquals(1, it.getInt(0))
        }
        io(Completable.defer { dao.deleteAllTable() })   // it takes its statement when called, so off the main thread as the app calls it
        // On an empty table, getUser's Single fails with EmptyResultSetException instead of
        // emitting null.
        assertTrue(runCatching { io(dao.getUser()) }.exceptionOrNull() is EmptyResultSetException)

        // Without Room's master table the next open checks the table against User, as for a pre-packaged file.
        val name = "schema-${System.nanoTime()}"
        Room.databaseBuilder(App.application, UserDatabase::class.java, name).build().apply {
            openHelper.writableDatabase.execSQL("DROP TABLE room_master_table"); close()
        }
        // Opening the writable database again runs the check against User, and this test passes
        // only if that open succeeds.
        Room.databaseBuilder(App.application, UserDatabase::class.java, name).build().apply { openHelper.writableDatabase; close() }
    }
}
