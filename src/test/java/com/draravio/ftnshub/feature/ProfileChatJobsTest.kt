/*
 * Robolectric UI tests that drive the profile, settings, notification list, note comments, chat,
 * post creation and push messaging screens against the stub `server` from the base test class.
 * Each test signs in or creates accounts, seeds `server` through `db`, launches an activity, and
 * waits with `idleUntil` for a condition on views or server data. It then asserts on both sides.
 * When the app starts another screen, the test reads the intent from `nextStarted` and, where a
 * picker or permission dialog was opened, answers it through the shadow's `receiveResult`. The
 * private helpers keep view lookups, waits and seeding short so each test reads as one user path.
 */
package com.draravio.ftnshub.feature

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.draravio.ftnshub.AppTest
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.ExpertBundle
import com.draravio.ftnshub.data.models.NoteCommentInfo
import com.draravio.ftnshub.feature.camera.ShareActivity
import com.draravio.ftnshub.feature.camera.gallary.GalleryFragment
import com.draravio.ftnshub.feature.camera.photo.PhotoFragment
import com.draravio.ftnshub.feature.camera.submitPost.SendPostActivity
import com.draravio.ftnshub.feature.camera.video.VideoFragment
import com.draravio.ftnshub.feature.chat.ChatActivity
import com.draravio.ftnshub.feature.expert.allReviews.AllReviewsActivity
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsActivity
import com.draravio.ftnshub.feature.home.postDetails.PostDetailsActivity
import com.draravio.ftnshub.feature.home.viewMedia.MediaViewingActivity
import com.draravio.ftnshub.feature.navigation.NavigationActivity
import com.draravio.ftnshub.feature.profile.ProfileFragment
import com.draravio.ftnshub.feature.profile.nutritions.NutritionFragment
import com.draravio.ftnshub.feature.profile.programs.ProgramsFragment
import com.draravio.ftnshub.feature.profile.settings.ClientSettingsFragment
import com.draravio.ftnshub.feature.profile.timeline.TimelineFragment
import com.draravio.ftnshub.feature.program.note_comment.NoteCommentActivity
import com.draravio.ftnshub.feature.splash.SplashActivity
import com.draravio.ftnshub.stubserver.Account
import com.draravio.ftnshub.stubserver.Message
import com.draravio.ftnshub.stubserver.NoteComment
import com.draravio.ftnshub.stubserver.PlansArea
import com.draravio.ftnshub.stubserver.Post
import com.draravio.ftnshub.subfeatures.notifications.FtnsHubFirbaseMessagingService
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Tall screen, so every row of the lists is laid out. */
@Config(qualifiers = "w360dp-h1400dp")
class ProfileChatJobsTest : AppTest() {

    /**
     * Hands the optional intent on to the base class's `launch` and returns the activity from its
     * result, so callers can touch views at once.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T = launch(type, intent).get()
    /**
     * Waits until the profile menu item exists, because most callers click it or a menu entry
     * right after this returns.
     */
    private fun home() = open(NavigationActivity::class.java).also { a -> idleUntil("the menu") { a.findViewById<View>(R.id.navigation_profile) != null } }
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()
    /**
     * Polls until `text` is found in what `texts` collects from the whole window's view tree.
     */
    private fun Activity.waitFor(text: String) = idleUntil("\"$text\" on screen") { text in texts(window.decorView) }
    /**
     * Wall-clock wait. For `settle(700)`, `end` is 700 ms after the call, and `idleUntil` keeps
     * idling the loopers until the clock passes it.
     */
    private fun settle(ms: Long) = (System.currentTimeMillis() + ms).let { end -> idleUntil { System.currentTimeMillis() > end } }
    /**
     * Seeds and checks on `server` run under its monitor, so a test never reads a list or field
     * while another thread holding the same lock changes it.
     */
    private fun <T> db(block: () -> T): T = synchronized(server) { block() }
    private fun account(name: String, type: String = "1") = db { server.addAccount(type, name, "${name.replace(" ", "")}${System.nanoTime()}@example.com", "secret1") }
    /**
     * Reads the locally stored user by blocking on the DAO's single, subscribed on the io
     * scheduler so the read leaves the calling thread.
     */
    private fun stored() = UserDatabase.userDatabase.userDao().getUser().subscribeOn(Schedulers.io()).blockingGet()
    /**
     * The default contents are the text "bytes of <name>", so each named file differs, and uploads
     * can be compared byte for byte against `server.files`.
     */
    private fun file(name: String, bytes: ByteArray = "bytes of $name".toByteArray()) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(bytes) }
    /**
     * Answers the screen the app just started (the picker) with RESULT_OK and a one-item path list
     * under `extra`. `nextStarted()!!` fails the test if no picker was started.
     */
    private fun Activity.pick(extra: String, file: File) =
        shadowOf(this).receiveResult(nextStarted()!!, Activity.RESULT_OK, Intent().putStringArrayListExtra(extra, arrayListOf(file.path)))
    /**
     * Only children the RecyclerView has laid out are returned, which is why the class runs on a
     * 1400dp-tall screen.
     */
    private fun Activity.rows(id: Int) = findViewById<RecyclerView>(id).let { r -> (0 until r.childCount).map(r::getChildAt) }
    /**
     * Resolves the page shown inside ProfileFragment's own holder. It is null when the top holder
     * shows another fragment.
     */
    private fun Activity.profileTab() = (this as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragmentHolder)
        ?.let { it as? ProfileFragment }?.childFragmentManager?.findFragmentById(R.id.profileFragmentHolder)
    /**
     * Sender and receiver bubbles share one container, so a bubble's kind is told apart by which
     * child view id it contains.
     */
    private fun Activity.bubbles(id: Int) = findViewById<ViewGroup>(R.id.chat_container).let { c -> (0 until c.childCount).map(c::getChildAt) }
        .filter { it.findViewById<View>(id) != null }
    /**
     * The partner's id is passed as a String and the image as an empty String.
     */
    private fun chatWith(other: Account) = Intent().putExtra(ChatActivity.SECOND_USER_ID, "${other.id}").putExtra(ChatActivity.SECOND_USER_IMAGE, "")
    /**
     * Messages from `a` to `b` only, in the order they sit in the server list.
     */
    private fun messages(a: Account, b: Account) = db { server.messages.filter { it.from == a.id && it.to == b.id } }

    /**
     * A non-empty user name is the signal that the profile request has answered and the header is
     * filled.
     */
    private fun openProfile(): NavigationActivity = home().also { a ->
        a.click(R.id.navigation_profile)
        idleUntil("the profile header") { a.text(R.id.userName)?.isNotEmpty() == true }
    }

    @Test
    fun profileHeaderShowsTheServerProfileRefreshesTheStoredUserAndSwitchesTabs() {
        val (me, _) = signIn("1", "Header Person")
        // One follow from a fresh account to `me` makes the expected counts 1 follower and 0
        // following.
        db { me.bio = "Bio from the server"; server.follows += account("Fan").id to me.id }
        val a = openProfile()
        assertEquals("Header Person", a.text(R.id.userName))
        assertEquals("Bio from the server", a.text(R.id.userDescription))
        assertEquals("1" to "0", a.text(R.id.userFollowersNumber) to a.text(R.id.userFollowingNumber))
        // The header load also writes the server bio into the local user store, so this polls the
        // stored copy.
        idleUntil("the stored user refreshed") { stored().bio == "Bio from the server" }
        // Each tab id is paired with the fragment class that must appear in the profile holder
        // after the click.
        for ((tab, page) in listOf(R.id.program to ProgramsFragment::class, R.id.nutrition to NutritionFragment::class,
                R.id.profile_settings to ClientSettingsFragment::class, R.id.gallery to TimelineFragment::class)) {
            a.click(tab)
            idleUntil("the ${page.simpleName} tab") { page.isInstance(a.profileTab()) }
        }
        // Left within half a second of showing its form, the settings tab's delayed seek bar placing finds no view and passes.
        a.click(R.id.profile_settings)
        idleUntil("the settings form") { a.text(R.id.userSettingsName) == "Header Person" }
        a.click(R.id.gallery)
        // 700 ms outlasts the half-second delay named above, so the delayed placing runs while the
        // test is still alive.
        settle(700)
    }

    @Test
    fun timelineGridOpensPostDetails() {
        val (me, _) = signIn()
        // Seeds one post owned by `me`, so the grid has exactly one cell.
        val post = db { Post(server.nextId(), me.id, "1", "grid.png", "grid.png", "My grid post", false).also { server.posts += it } }
        val a = openProfile()
        idleUntil("the grid") { a.rows(R.id.timelineGridView).size == 1 }
        a.rows(R.id.timelineGridView)[0].findViewById<View>(R.id.expert_details_grid_image_holder).performClick()
        val details = nextStarted()!!
        assertEquals(PostDetailsActivity::class.java.name, details.component?.className)
        // The post id travels as a String extra, and the details screen loads the post by it.
        assertEquals("${post.id}", details.getStringExtra("POST_INFO"))
        open(PostDetailsActivity::class.java, details).waitFor("My grid post")
    }

    @Test
    fun clientSettingsSaveNameBioAndNewPhotoAndTheHeaderFollows() {
        val (me, _) = signIn("1", "Old Name")
        val a = openProfile()
        a.click(R.id.profile_settings)
        idleUntil("the settings form") { a.text(R.id.userSettingsName) == "Old Name" }
        a.type(R.id.userSettingsName, "New Name")
        a.type(R.id.userSettingsBio, "Fresh bio")
        // The button starts a picker, and `pick` answers it with `photo` under the image path key.
        a.click(R.id.changeImageBtn)
        val photo = file("me.jpg")
        a.pick("EXTRA_IMAGE_PATH", photo)
        a.click(R.id.userSettingsSubmit)
        // The name is polled because the save runs off the main thread, and the bio and upload are
        // checked only once it has landed.
        idleUntil("the server's profile") { db { me.fullname } == "New Name" }
        db {
            assertEquals("Fresh bio", me.bio)
            // The profile's new `image` names the uploaded file, whose bytes must equal the picked
            // photo's.
            assertArrayEquals(photo.readBytes(), server.files[me.image]!!.bytes)
        }
        a.waitFor("Updated successfully")
        idleUntil("the header and stored user") { a.text(R.id.userName) == "New Name" && stored().fullName == "New Name" }
        // The stored user's image URL ends with the server file name, so the new picture is in the
        // local copy too.
        assertTrue(stored().imageUrl!!.endsWith(me.image))
    }

    @Test
    fun settingsTappedBeforeTheProfileLoadsOpenOnTheNextTapAndAnEmptyBioIsSavedEmpty() {
        val (me, _) = signIn("1", "Quiet Person")
        val a = home()
        a.click(R.id.navigation_profile)
        // Runs the pending transaction now, so the profile fragment is attached but its stored
        // user is not read yet when settings is tapped.
        a.supportFragmentManager.executePendingTransactions()
        // The profile is on screen and its stored user not read yet when settings is first tapped.
        a.click(R.id.profile_settings)
        idleUntil("the profile header") { a.text(R.id.userName) == "Quiet Person" }
        // The first tap was absorbed while loading, and this second tap opens the form.
        a.click(R.id.profile_settings)
        idleUntil("the settings form") { a.text(R.id.userSettingsName) == "Quiet Person" }
        a.type(R.id.userSettingsName, "Quiet Renamed")
        a.click(R.id.userSettingsSubmit)
        idleUntil("the server's profile") { db { me.fullname } == "Quiet Renamed" }
        // The bio field was left untouched and holds empty text, which is saved as "" rather than
        // dropped.
        db { assertEquals("", me.bio) }
    }

    @Test
    fun expertSettingsShowARefusedSaveThenSaveTheSixPrices() {
        val (me, _) = signIn("0", "Coach Prices")
        val taken = account("Taken")
        val a = openProfile()
        a.click(R.id.profile_settings)
        idleUntil("the settings form") { a.text(R.id.userSettingsName) == "Coach Prices" }
        val views = listOf(R.id.weekFourProgramPriceView, R.id.weekEightProgramPriceView, R.id.weekTwelveProgramPriceView,
            R.id.weekFourNutritionPriceView, R.id.weekEightNutritionPriceView, R.id.weekTwelveNutritionPriceView)
        // Clears week four's field, then one remove and one add on the empty field leave "1", as
        // asserted below.
        val weekFour = a.findViewById<View>(R.id.weekFourProgramPriceView).also { it.findViewById<EditText>(R.id.priceValue).setText("") }
        listOf(R.id.removeAmount, R.id.addAmount).forEach { weekFour.findViewById<View>(it).performClick() }
        assertEquals("1", weekFour.findViewById<EditText>(R.id.priceValue).text.toString())
        // Index `i` gives 10, 20, 30 for the program views and 40, 50, 60 for the nutrition views.
        views.forEachIndexed { i, id -> a.findViewById<View>(id).findViewById<EditText>(R.id.priceValue).setText("${(i + 1) * 10}") }
        // One add on week four turns 10 into 11, hence the expected "11", "20", "30".
        a.findViewById<View>(R.id.weekFourProgramPriceView).findViewById<View>(R.id.addAmount).performClick()
        // Another account's email makes the server refuse the save, so the prices must still be
        // the initial "0"s.
        a.type(R.id.userSettingsEmail, taken.email)
        a.click(R.id.userSettingsSubmit)
        a.waitFor("Email already exists")
        db { assertEquals(listOf("0", "0", "0"), me.programPrices.map { it.price }) }
        // Restoring the own email lets the second submit succeed with all six prices.
        a.type(R.id.userSettingsEmail, me.email)
        a.click(R.id.userSettingsSubmit)
        idleUntil("the prices saved") { db { me.programPrices.map { it.price } } == listOf("11", "20", "30") }
        db { assertEquals(listOf("40", "50", "60"), me.nutritionPrices.map { it.price }) }
        a.waitFor("Updated successfully")
    }

    @Test
    fun notificationsListFollowsBackAndOpensWhatEachTypeNames() {
        val (me, _) = signIn("0", "Noted Expert")
        val fan = account("Fan Person")
        val post = db { Post(server.nextId(), me.id, "1", "n.png", "n.png", "noticed", false).also { server.posts += it } }
        db {
            server.notify(me.id, fan.id, "11", "Fan booked your plan")
            server.notify(me.id, fan.id, "4", "Fan liked your post", mapOf("post_id" to "${post.id}"))
            // These extras become the NoteCommentInfo that tapping this row passes on.
            server.notify(me.id, fan.id, "12", "Fan added a note", mapOf("notes" to "felt good", "file_name" to "Plan A", "title" to "Squats"))
            server.notify(me.id, fan.id, "6", "Fan reviewed you")
            server.notify(me.id, fan.id, "2", "Fan started following you")
        }
        // The notice id is needed because the note screen receives it as `notificationId`.
        val note = db { server.notices.first { it.to == me.id && it.type == "12" } }
        val a = home()
        a.click(R.id.navigation_news)
        idleUntil("the notifications") { a.rows(R.id.notificationsRecycler).size == 5 }
        // Rows are found by their text, not by position, so the list's sort order does not matter.
        fun row(text: String) = a.rows(R.id.notificationsRecycler).first { text in texts(it) }
        assertTrue("Fan Person" in texts(row("Fan reviewed you")))
        // The row's follow button makes `me` follow `fan` on the server, and the row then shows
        // "Following".
        row("Fan started following you").findViewById<View>(R.id.notificationFollowBtn).performClick()
        idleUntil("the follow") { db { server.follows(me, fan) } }
        idleUntil("the row following") { "Following" in texts(row("Fan started following you")) }

        // The `true` condition gives one idle pass so the click's start is recorded, and the
        // started intent is then returned.
        fun tap(text: String) = row(text).performClick().let { idleUntil("a screen for $text") { true }; nextStarted()!! }
        tap("Fan started following you").let {
            assertEquals(ExpertDetailsActivity::class.java.name, it.component?.className)
            assertEquals("${fan.id}", it.getParcelableExtra<ExpertBundle>("EXPERT_BUNDLE")!!.id)
        }
        assertEquals(AllReviewsActivity::class.java.name, tap("Fan reviewed you").component?.className)
        tap("Fan added a note").let {
            assertEquals(NoteCommentActivity::class.java.name, it.component?.className)
            val info = it.getParcelableExtra<NoteCommentInfo>("COMMENT_INFO")!!
            // The extras map onto the info object as notes, file name, notice id, sender id and
            // exercise title.
            assertEquals(listOf("felt good", "Plan A", "${note.id}", "${fan.id}", "Squats"),
                listOf(info.notes, info.fileName, info.notificationId, info.secondUserId, info.titleExercise))
        }
        assertEquals("${post.id}", tap("Fan liked your post").getStringExtra("POST_INFO"))
        // This row starts no activity. Instead it switches the navigation to the profile's
        // programs page.
        row("Fan booked your plan").performClick()
        idleUntil("own programs") { a.profileTab() is ProgramsFragment }
    }

    @Test
    fun noteCommentsShowTheThreadAndSendAReply() {
        val (coach, _) = signIn("0", "Coach Notes")
        val client = account("Client Notes")
        val notice = db {
            server.notify(coach.id, client.id, "12", "note", mapOf("notes" to "felt good", "file_name" to "Plan A", "title" to "Squats"))
            // The seeded comment goes from client to coach and is tied to the new notice's id, so
            // it is the thread the screen loads.
            server.notices.last().also { backend.area<PlansArea>().comments += NoteComment(server.nextId(), client.id, coach.id, "${it.id}", "Was it heavy?") }
        }
        val a = open(NoteCommentActivity::class.java, Intent().putExtra("COMMENT_INFO",
            NoteCommentInfo("felt good", "Plan A", "${notice.id}", "${client.id}", "Squats")))
        // The notes arrive from the intent and are shown with the prefix "Notes:- " before any
        // network reply.
        assertTrue("Notes:- felt good" in texts(a.window.decorView))
        idleUntil("the thread") { a.bubbles(R.id.chat_receiver_message_body).any { "Was it heavy?" in texts(it) } }
        a.type(R.id.messageEditField, "Keep going")
        a.click(R.id.btn_chat_send_message)
        // A sent comment appears as a sender bubble, and the edit field is cleared.
        idleUntil("the sent comment") { a.bubbles(R.id.chat_sender_message_body).any { "Keep going" in texts(it) } }
        assertEquals("", a.text(R.id.messageEditField))
        db {
            // Sending stores a coach-to-client comment and also posts a type "13" notice to the
            // client.
            assertTrue(backend.area<PlansArea>().comments.any { it.from == coach.id && it.to == client.id && it.text == "Keep going" })
            assertTrue(server.notices.any { it.to == client.id && it.type == "13" })
        }
    }

    @Test
    fun noteCommentsWithoutAReadableUserSaySoAndASendIsAnswered() {
        val client = account("Client Notes")
        // No `signIn` here, so there is no stored user. The load shows the unspecified error, and
        // a send is answered with the auth token error.
        val a = open(NoteCommentActivity::class.java, Intent().putExtra("COMMENT_INFO", NoteCommentInfo("felt good", "Plan A", "1", "${client.id}", "Squats")))
        a.waitFor(a.getString(R.string.error_unspecified))
        a.type(R.id.messageEditField, "Keep going")
        a.click(R.id.btn_chat_send_message)
        a.waitFor(a.getString(R.string.error_auth_token))
    }

    @Test
    fun messagesListOpensTheChat() {
        val (me, _) = signIn()
        val pal = account("Pal Lister")
        db { server.messages += Message(server.nextId(), pal.id, me.id, "1", "Hi from Pal", "") }
        val a = home()
        // Picking the quick chat item moves the news pager to page 1, where the messages list
        // lives.
        shadowOf(a).clickMenuItem(R.id.item_quick_chat)
        idleUntil("the chats") { a.findViewById<ViewPager>(R.id.pagerNews)?.currentItem == 1 && a.rows(R.id.messagesRecycler).isNotEmpty() }
        val row = a.rows(R.id.messagesRecycler).single()
        assertTrue(texts(row).containsAll(listOf("Pal Lister", "Hi from Pal")))
        row.performClick()
        idleUntil("the chat screen") { true }
        val chat = nextStarted()!!
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        assertEquals("${pal.id}", chat.getStringExtra("SECOND_USER_ID"))
        // The partner image is passed on as a full URL, not as a bare file name.
        assertTrue(chat.getStringExtra("SECOND_USER_IMAGE")!!.startsWith("http"))
    }

    @Test
    fun chatShowsHistoryAndSendsTextImageAndVideo() {
        val (me, _) = signIn()
        val pal = account("Pal Chatter")
        db { server.messages += Message(server.nextId(), pal.id, me.id, "1", "Ready?", "") }
        val a = open(ChatActivity::class.java, chatWith(pal))
        // A message from the partner shows as a receiver bubble.
        idleUntil("the history") { a.bubbles(R.id.chat_receiver_message_body).any { "Ready?" in texts(it) } }
        a.type(R.id.messageEditField, "Yes!")
        a.click(R.id.btn_chat_send_message)
        idleUntil("the sent text") { a.bubbles(R.id.chat_sender_message_body).any { "Yes!" in texts(it) } }
        assertEquals("Yes!", messages(me, pal).single().text)

        // The video path is set up through `videoFrameAt` before upload, and the uploaded
        // thumbnail is later checked to be 64 pixels wide.
        val image = file("chat.jpg"); val video = file("chat.mp4").also { videoFrameAt(it.path) }
        // Picture first, then video: each pass opens the media sheet, picks the option, answers
        // the picker, and waits until the sheet is gone and one more message exists.
        for ((option, media) in listOf(R.id.modal_option_picture to ("EXTRA_IMAGE_PATH" to image), R.id.modal_option_video to ("EXTRA_VIDEO_PATH" to video))) {
            a.click(R.id.btn_chat_upload_media)
            idleUntil("the media sheet") { a.supportFragmentManager.findFragmentByTag("Media Upload Modal")?.view != null }
            (a.supportFragmentManager.findFragmentByTag("Media Upload Modal") as DialogFragment).requireView().findViewById<View>(option).performClick()
            a.pick(media.first, media.second)
            // After the text, the image makes 2 messages and the video makes 3.
            idleUntil("the upload") { a.supportFragmentManager.findFragmentByTag("Media Upload Modal") == null && messages(me, pal).size == (if (media.second == image) 2 else 3) }
        }
        // Drops the text message and splits the two media messages in send order.
        val (img, vid) = messages(me, pal).drop(1)
        db {
            // The message's `text` names the uploaded file, and the video also carries a thumbnail
            // file.
            assertEquals("2" to "3", img.type to vid.type)
            assertArrayEquals(image.readBytes(), server.files[img.text]!!.bytes)
            assertArrayEquals(video.readBytes(), server.files[vid.text]!!.bytes)
            assertEquals(64, imageWidth(server.files[vid.thumbnail]!!.bytes))
        }
        idleUntil("the media bubbles") { a.bubbles(R.id.chat_sender_media).size == 2 }
        // The second media bubble is the video, whose message type "3" opens the viewer with
        // MEDIA_TYPE "2".
        a.bubbles(R.id.chat_sender_media)[1].performClick()
        val viewer = nextStarted()!!
        assertEquals(MediaViewingActivity::class.java.name, viewer.component?.className)
        assertEquals("2", viewer.getStringExtra(MediaViewingActivity.MEDIA_TYPE))
        assertTrue(viewer.getStringExtra(MediaViewingActivity.MEDIA_URL)!!.endsWith(vid.text))
    }

    @Test
    fun receivedMediaBubblesShowPlayOnlyForVideoAndOpenTheViewerByType() {
        val (me, _) = signIn()
        val pal = account("Pal Media")
        db {
            server.messages += Message(server.nextId(), pal.id, me.id, "2", "pal_pic.png", "")
            server.messages += Message(server.nextId(), pal.id, me.id, "3", "pal_clip.mp4", "pal_thumb.png")
        }
        val a = open(ChatActivity::class.java, chatWith(pal))
        idleUntil("the received media") { a.bubbles(R.id.chat_receiver_media).size == 2 }
        // Only received bubbles may exist, since `me` sent nothing.
        assertTrue(a.bubbles(R.id.chat_sender_media).isEmpty() && a.bubbles(R.id.chat_sender_message_body).isEmpty())
        val (pic, clip) = a.bubbles(R.id.chat_receiver_media)
        // The play overlay is hidden on the picture and shown on the clip.
        assertEquals(View.GONE to View.VISIBLE, pic.findViewById<View>(R.id.picVideoPlayReceiver).visibility to clip.findViewById<View>(R.id.picVideoPlayReceiver).visibility)
        // Message types "2" and "3" map to viewer types "1" and "2", and the URL ends with the
        // stored file name.
        for ((bubble, type, name) in listOf(Triple(pic, "1", "pal_pic.png"), Triple(clip, "2", "pal_clip.mp4"))) {
            bubble.performClick()
            val viewer = nextStarted()!!
            assertEquals(type, viewer.getStringExtra(MediaViewingActivity.MEDIA_TYPE))
            assertTrue(viewer.getStringExtra(MediaViewingActivity.MEDIA_URL)!!.endsWith(name))
        }
    }

    private fun share(): ShareActivity {
        // Creates the public media folders first, so the gallery has folders to scan.
        listOf(Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES)
            .forEach { Environment.getExternalStoragePublicDirectory(it).mkdirs() }
        return open(ShareActivity::class.java)
    }

    /** Answers the system's permission dialog the app opened. */
    private fun ShareActivity.answerPermissions(granted: Boolean) {
        // The permission request arrives as a started intent, and its names are echoed back in the
        // answer.
        val ask = nextStarted()!!
        val names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        // Grants are also set on the application shadow, so later permission checks by the app
        // agree with the answer.
        if (granted) shadowOf(application).grantPermissions(*names)
        // Every requested name gets the same result, so the two arrays have equal length.
        shadowOf(this).receiveResult(ask, Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }))
        // One idle pass lets the result callback run before the caller checks the screen.
        idleUntil("the permission answer") { true }
    }

    /**
     * `single` fails the test if the pager holds zero or several fragments of type T.
     */
    private inline fun <reified T> ShareActivity.page() = supportFragmentManager.fragments.filterIsInstance<T>().single() as Fragment

    /**
     * Opens the send screen with the camera's intent, lets it settle for 300 ms, then types and
     * sends. A finishing activity marks the post as sent.
     */
    private fun sendPost(intent: Intent, text: String) = open(SendPostActivity::class.java, intent).also { s ->
        settle(300)
        s.type(R.id.postMessage, text)
        s.click(R.id.postSendBtn)
        idleUntil("the post sent") { s.isFinishing }
    }

    @Test
    fun createPostAsksPermissionsTakesAPhotoAndUploadsIt() {
        val (me, _) = signIn()
        val a = share()
        // A denial shows the permission layout with the permanently denied message, and its button
        // asks again.
        a.answerPermissions(granted = false)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.permissions_request_layout).visibility)
        a.waitFor(a.getString(R.string.str_permanently_denied_error_message))
        a.click(R.id.btn_request_permissions)
        a.answerPermissions(granted = true)
        idleUntil("the camera pages") { a.findViewById<View>(R.id.galleryViewPager).isShown && a.supportFragmentManager.fragments.any { it is PhotoFragment && it.isResumed } }
        a.page<PhotoFragment>().requireView().findViewById<View>(R.id.cameraTakePhoto).performClick()
        val send = nextStarted()!!
        // A photo from the camera page is announced with `media_uri` 1.
        assertEquals(1, send.getIntExtra("media_uri", 0))
        sendPost(send, "Morning run")
        val post = db { server.posts.single { it.userId == me.id } }
        // The post keeps the typed text, and its uploaded media file is non-empty.
        db { assertEquals("1" to "Morning run", post.type to post.text); assertTrue(server.files[post.mediaUrl]!!.bytes.isNotEmpty()) }
        // Feeding the send screen's result back with code 1001 makes the share screen finish.
        shadowOf(a).receiveResult(send, 1001, null)
        assertTrue(a.isFinishing)
    }

    @Test
    fun galleryPageHandsOnAStoredPictureAndVideoPageUploadsARecording() {
        val (me, _) = signIn()
        // A picture in Downloads makes the first folder list exactly one item.
        val picture = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }, "beach.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val a = share()
        a.answerPermissions(granted = true)
        a.findViewById<TabLayout>(R.id.galleryTabLayout).getTabAt(0)!!.select()
        idleUntil("the gallery") { a.page<GalleryFragment>().view?.findViewById<RecyclerView>(R.id.galleryRecyclerView)?.adapter?.itemCount == 1 }
        a.page<GalleryFragment>().requireView().findViewById<View>(R.id.tvNext).performClick()
        // Next hands on the stored File itself and marks it with `media_uri` 1.
        nextStarted()!!.let { assertEquals(picture to 1, it.getSerializableExtra("media_file") to it.getIntExtra("media_uri", 0)) }

        a.findViewById<TabLayout>(R.id.galleryTabLayout).getTabAt(2)!!.select()
        idleUntil("the video page") { a.page<VideoFragment>().isResumed && a.findViewById<ViewPager>(R.id.galleryViewPager).currentItem == 2 }
        // The recording's output path in Movies is set up through `videoFrameAt` so its thumbnail
        // can be checked afterwards.
        videoFrameAt(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "video.mp4").path)
        val record = a.page<VideoFragment>().requireView().findViewById<View>(R.id.videoTakePhoto)
        // Two clicks on the record control lead to the send screen with `media_uri` 2.
        record.performClick(); record.performClick()
        val send = nextStarted()!!
        assertEquals(2, send.getIntExtra("media_uri", 0))
        sendPost(send, "Squat video")
        db {
            val post = server.posts.single { it.userId == me.id }
            assertEquals("2" to "Squat video", post.type to post.text)
            // The video post gets a separate thumbnail file, which must be 64 pixels wide.
            assertEquals(64, imageWidth(server.files.getValue(post.thumbnail).bytes))
        }
    }

    @Test
    fun galleryFolderWithoutMediaLeavesNextAndThePreviewIdle() {
        signIn()
        // A clip in Downloads still counts as one grid item in the first folder.
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }, "clip.mp4").writeBytes(byteArrayOf(1, 2, 3))
        val a = share()
        a.answerPermissions(granted = true)
        a.findViewById<TabLayout>(R.id.galleryTabLayout).getTabAt(0)!!.select()
        val gallery = a.page<GalleryFragment>()
        val grid = { gallery.view?.findViewById<RecyclerView>(R.id.galleryRecyclerView)?.adapter?.itemCount }
        idleUntil("the gallery") { grid() == 1 }
        gallery.requireView().findViewById<Spinner>(R.id.spinnerDirectory).setSelection(1) // "Gallery", an empty folder
        idleUntil("the empty folder") { grid() == 0 }
        // With the empty folder chosen, neither preview nor Next starts a screen.
        gallery.requireView().findViewById<View>(R.id.galleryPreview).performClick()
        gallery.requireView().findViewById<View>(R.id.tvNext).performClick()
        assertNull(nextStarted())
    }

    @Test
    fun pushShowsANotificationWhoseTapReachesTheMainDialogAndANewTokenReachesTheServer() {
        val (me, _) = signIn()
        val service = Robolectric.setupService(FtnsHubFirbaseMessagingService::class.java)
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // A data-only message is shown as notification id 1, titled from the data's "title".
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Workout time", "body" to "Your plan is ready")))
        val shown = notifications.getNotification(1)
        assertEquals("Workout time", shown.extras.getString("android.title"))
        // The saved content intent targets the splash screen, and it carries on to the main
        // screen, which shows title and body in a dialog.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component?.className)
        open(SplashActivity::class.java, tap)
        var main: Intent? = null
        // Polls until the splash screen starts its follow-up activity, then opens that same
        // intent.
        idleUntil("the main screen") { main = nextStarted(); main != null }
        open(NavigationActivity::class.java, main)
        idleUntil("the notification dialog") { latestDialog()?.isShowing == true }
        assertTrue(texts(latestDialog()!!.window!!.decorView).containsAll(listOf("Workout time", "Your plan is ready")))

        // A message with a notification payload takes its title from the payload and replaces
        // notification 1. Its tap intent lacks the FROM_NOTIFICATION_KEY parcelable.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "data title"), RemoteMessage.Notification("Sale", "Save 50% today")))
        val second = notifications.getNotification(1)
        assertEquals("Sale", second.extras.getString("android.title"))
        assertNull(shadowOf(second.contentIntent).savedIntent.getParcelableExtra("FROM_NOTIFICATION_KEY"))

        // A new token reaches the server as the user's device token.
        service.onNewToken("fresh-token-1")
        idleUntil("the token on the server") { db { me.deviceToken } == "fresh-token-1" }
        // Both pushes used id 1, so only one notification remains posted.
        assertEquals(1, notifications.allNotifications.size)
    }
}
