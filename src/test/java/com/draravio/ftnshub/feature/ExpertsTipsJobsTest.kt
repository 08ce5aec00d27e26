/*
 * Tests the experts, tips, plans, follow and review screens against the stub server. Test data
 * goes straight into the server's collections inside synchronized(server) blocks, and onServer
 * reads server state under the same lock. Screens open either through launch or from the intent
 * the previous screen started, which started checks by activity type. Lists are searched with row,
 * which waits until some row shows the text. Assertions then wait through idleUntil until both the
 * server state and the shown text match.
 */
package com.draravio.ftnshub.feature

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.draravio.ftnshub.AppTest
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.Expert
import com.draravio.ftnshub.data.models.ExpertBundle
import com.draravio.ftnshub.feature.chat.ChatActivity
import com.draravio.ftnshub.feature.expert.NewExpertFragment
import com.draravio.ftnshub.feature.expert.allReviews.AllReviewsActivity
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsActivity
import com.draravio.ftnshub.feature.home.postDetails.PostDetailsActivity
import com.draravio.ftnshub.feature.navigation.NavigationActivity
import com.draravio.ftnshub.feature.program.plan.ProgramDetailsActivity
import com.draravio.ftnshub.feature.tips.TipsActivity
import com.draravio.ftnshub.feature.tips.TipsViewModel
import com.draravio.ftnshub.feature.tips.tipDetails.TipDetailsActivity
import com.draravio.ftnshub.stubserver.Account
import com.draravio.ftnshub.stubserver.PlansArea
import com.draravio.ftnshub.stubserver.Post
import com.draravio.ftnshub.stubserver.Review
import com.draravio.ftnshub.stubserver.Tip
import com.draravio.ftnshub.stubserver.TipComment
import com.draravio.ftnshub.subfeatures.ReportModal
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class ExpertsTipsJobsTest : AppTest() {

    // ---- data the tests make on the server ----

    private fun expert(name: String) = synchronized(server) {
        // Experts are type "0" accounts; typeId holds the profession, "Coach".
        server.addAccount("0", name, "expert_${System.nanoTime()}@example.com", "secret1").apply { typeId = "Coach" }
    }

    /** A tip by author with up and down votes from other (unnamed) users. */
    private fun tip(author: Account, content: String, up: Int = 0, down: Int = 0) = synchronized(server) {
        // Apart from id, author and content, every tip gets the same fields, with the tags
        // "strength,food".
        Tip(server.nextId(), author.id, content, "", "Image", "strength,food").also { t ->
            repeat(up) { t.votes[-1 - it] = true }
            repeat(down) { t.votes[-1000 - it] = false }
            server.tips += t
        }
    }

    /**
     * Runs the read under the server's lock, the same lock the data builders above hold while
     * writing.
     */
    private fun <T> onServer(read: () -> T): T = synchronized(server) { read() }

    // ---- screen helpers ----

    /** The next screen the app started, checked to be of type. */
    private fun started(type: Class<out Activity>): Intent {
        var intent: Intent? = null
        // Idles until nextStarted yields an intent; the lambda stores it because idleUntil only
        // takes a condition.
        idleUntil("a screen started") { intent = nextStarted(); intent != null }
        // Fails if the next started screen is of another type, instead of skipping past it.
        assertEquals(type.name, intent!!.component?.className)
        return intent!!
    }

    /**
     * Launches type with the intent the app started, so its extras reach the new screen.
     */
    private fun <T : Activity> openNext(type: Class<T>): T = launch(type, started(type)).get()

    /** The position and row of list that shows text, once a row shows it. */
    private fun row(list: RecyclerView, text: String): Pair<Int, View> = rowAt({ list }, "a row showing $text") { v -> texts(v).any { text in it } }

    /**
     * The text of the TextView with that id under this view, as a String.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Fills the latest dialog's comment field and submits it; used for both comments and replies.
     */
    private fun typeInDialog(text: String) {
        val dialog = latestDialog()!!
        dialog.findViewById<EditText>(R.id.commentField).setText(text)
        dialog.findViewById<View>(R.id.commentSubmit).performClick()
    }

    /**
     * Opens expert details as the app does, with an ExpertBundle that holds the id as a string.
     */
    private fun expertDetails(expert: Account): ActivityController<ExpertDetailsActivity> =
        launch(ExpertDetailsActivity::class.java, Intent().putExtra("EXPERT_BUNDLE", ExpertBundle("${expert.id}")))

    /**
     * Selects a bottom tab once its menu item exists, then waits until the tab's view is inflated
     * before returning it.
     */
    private fun <T : View> tab(activity: Activity, id: Int, view: Int): T {
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        idleUntil("the tab bar") { navigation.menu.findItem(id) != null }
        navigation.selectedItemId = id
        idleUntil("the tab's view") { activity.findViewById<View>(view) != null }
        return activity.findViewById(view)
    }

    /** Runs the app's home screen (NavigationActivity) for use, then ends it, as its tabs are single instances. */
    private fun home(use: (NavigationActivity) -> Unit) {
        val controller = launch(NavigationActivity::class.java)
        // The finally block destroys the screen even when use fails, so the next home launch
        // starts fresh.
        try { use(controller.get()) } finally { controller.pause().stop().destroy() }
    }

    // ---- tips ----

    @Test
    fun homeTipLeadsToTheListSortedByVotesAndAVoteReachesOtherScreens() {
        val (me, _) = signIn()
        val author = expert("Tip Author")
        val low = tip(author, "Low voted tip ${author.id}", up = 1)
        // Net votes are 300 - 1 = 299 against 1, so top must sort before low.
        val top = tip(author, "Top voted tip ${author.id}", up = 300, down = 1)

        // the author's tips tab stays open behind the list
        val details = expertDetails(author).get()
        val detailsList = tab<RecyclerView>(details, R.id.expert_tips, R.id.tipsList)
        // One up vote and no down votes shows "1".
        assertEquals("1", row(detailsList, low.content).second.text(R.id.votes_number))
        // Kept so a reload can be seen: a different adapter instance means the tips were fetched
        // again.
        val shownBefore = detailsList.adapter

        home { activity ->
            row(activity.findViewById(R.id.homeRecycler), top.content).second.findViewById<View>(R.id.btn_show_more_tips).performClick()
            val tips = launch(TipsActivity::class.java, started(TipsActivity::class.java))
            val list = tips.get().findViewById<RecyclerView>(R.id.tips_recycler_view)
            val (topAt, _) = row(list, top.content)
            val (lowAt, lowRow) = row(list, low.content)
            assertTrue("more net votes first", topAt < lowAt)

            lowRow.findViewById<View>(R.id.btn_vote_up).performClick()
            // The count changes at once on screen, from 1 to 2, without waiting for the server.
            assertEquals("2", lowRow.text(R.id.votes_number))
            idleUntil("the vote on the server") { onServer { low.votes[me.id] } == true }
            // A success value of 1 marks the vote request as answered.
            idleUntil("the vote answered") { ViewModelProviders.of(tips.get())[TipsViewModel::class.java].success.value == 1 }

            tips.pause().stop() // the change reaches the other screens once the list is left
            // Compared by identity, because only a new adapter shows the reload.
            idleUntil("the expert's tips reloaded") { detailsList.adapter !== shownBefore }
            assertEquals("2", row(detailsList, low.content).second.text(R.id.votes_number))
        }
    }

    @Test
    fun tipDetailsTakeCommentsRepliesAndReports() {
        val (me, _) = signIn(name = "Tip Reader")
        val author = expert("Commented Author")
        val tip = tip(author, "Tip with comments ${author.id}")
        // The first comment is by the author, not a reply, so it has no parent.
        val first = onServer { TipComment(server.nextId(), tip.id, author.id, "First comment", false, "").also { server.tipComments += it } }

        val list = launch(TipsActivity::class.java).get().findViewById<RecyclerView>(R.id.tips_recycler_view)
        row(list, tip.content).second.performClick()
        val activity = openNext(TipDetailsActivity::class.java)
        val tipView = activity.findViewById<View>(R.id.tipDetails)
        idleUntil("the comments") { "First comment" in texts(tipView) }

        tipView.findViewById<View>(R.id.submitCommentBtn).performClick()
        typeInDialog("My comment")
        // The new comment must be a top-level comment by the signed-in user.
        idleUntil("the comment on the server") { onServer { server.tipComments.any { it.tipId == tip.id && it.text == "My comment" && it.userId == me.id && !it.isReply } } }
        idleUntil("the comment shown") { "My comment" in texts(tipView) && "Tip Reader" in texts(tipView) }

        tipView.findViewById<View>(R.id.commentReplyBtn).performClick()
        typeInDialog("My reply")
        // The reply must be saved with the first comment's id as its parent.
        idleUntil("the reply on the server") {
            onServer { server.tipComments.any { it.text == "My reply" && it.isReply && it.parentId == "${first.id}" && it.userId == me.id } }
        }
        idleUntil("the reply shown under its comment") { "My reply" in texts(tipView.findViewById(R.id.replaysContainer)) }
        // "3" counts the first comment, the new comment and the reply, so replies count too.
        assertEquals("3", tipView.text(R.id.comments_number))

        // imageButton opens the report sheet, a ReportModal fragment.
        tipView.findViewById<View>(R.id.imageButton).performClick()
        idleUntil("the report sheet") { activity.supportFragmentManager.fragments.any { it is ReportModal } }
        activity.supportFragmentManager.fragments.first { it is ReportModal }.requireView().findViewById<View>(R.id.modal_option_report).performClick()
        // A sent report shows the review-in-progress text.
        idleUntil("the review notice") { activity.getString(R.string.review_in_progress_text) in texts(activity.window.decorView) }
    }

    @Test
    fun votingKeepsOneVotePerUserAndCountsUpMinusDown() {
        val (me, _) = signIn()
        val author = expert("Voted Author")
        // Net 2 - 1 = 1.
        val voted = tip(author, "Voted tip ${author.id}", up = 2, down = 1)
        val fresh = tip(author, "Fresh tip ${author.id}")
        val gone = tip(author, "Removed tip ${author.id}", up = 5)

        val activity = launch(TipsActivity::class.java).get()
        val list = activity.findViewById<RecyclerView>(R.id.tips_recycler_view)
        // A tip with no votes shows the vote label instead of a number.
        assertEquals(activity.getString(R.string.str_vote), row(list, fresh.content).second.text(R.id.votes_number))

        val votedRow = row(list, voted.content).second
        assertEquals("1", votedRow.text(R.id.votes_number))
        votedRow.findViewById<View>(R.id.btn_vote_down).performClick()
        // This user's down vote makes it 2 - (1 + 1) = 0; turning it up then gives 3 - 1 = 2.
        assertEquals("0", votedRow.text(R.id.votes_number))
        idleUntil("a down vote") { onServer { voted.votes[me.id] } == false }
        votedRow.findViewById<View>(R.id.btn_vote_up).performClick()
        assertEquals("2", votedRow.text(R.id.votes_number))
        idleUntil("the vote turned up") { onServer { voted.votes[me.id] } == true }
        // Four entries: two up, one down, and this user's single entry, switched rather than
        // added.
        assertEquals(4, onServer { voted.votes.size })

        // a vote on a tip the server no longer has is reported
        val goneRow = row(list, gone.content).second
        // Removed after its row was shown, so the row still offers a vote that the server must
        // refuse.
        onServer { server.tips.remove(gone) }
        goneRow.findViewById<View>(R.id.btn_vote_up).performClick()
        // The server's "No tip found" message is shown in the error bar.
        idleUntil("the error bar") { texts(activity.window.decorView).any { it.contains("No tip found") } }
    }

    // ---- experts tab ----

    @Test
    fun expertsTabLoadsEveryPageOnceAndOpensChatAndDetails() {
        signIn()
        val mine = expert("Paged Expert")
        // Ten fillers plus the new expert make the list longer than ten.
        repeat(10) { expert("Filler Expert $it") }
        // Only experts with status "1" are expected on the tab.
        val expected = onServer { server.accounts.filter { it.isExpert && it.status == "1" }.map { "${it.id}" } }
        assertTrue(expected.size > 10)
        home { activity ->
            val pager = tab<ViewPager>(activity, R.id.navigation_expert, R.id.infiniteCycleViewPager)
            // The pager's count grows as pages load; the test waits until it reaches the expected
            // total.
            idleUntil("every page of experts") { (pager.adapter?.count ?: 0) >= expected.size }
            val adapter = pager.adapter!!
            // Items are fragments taken from the adapter, and each carries its Expert as an
            // argument.
            val shown = (0 until adapter.count).map { (adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(it) }
            val ids = shown.map { it.arguments!!.getParcelable<Expert>(NewExpertFragment.EXPERT_ARGUMENT_KEY)!!.id }
            // Comparing sorted lists also catches duplicates, so each expert must appear exactly
            // once.
            assertEquals(expected.sorted(), ids.sortedBy { it })

            pager.currentItem = ids.indexOf("${mine.id}")
            val card = shown[ids.indexOf("${mine.id}")]
            // The card's view exists only once the pager has made that page current.
            idleUntil("the expert's card") { card.view?.isShown == true }
            assertEquals("Paged Expert", card.requireView().text(R.id.expert_name))
            card.requireView().findViewById<View>(R.id.btn_chat_with_expert).performClick()
            assertEquals("${mine.id}", started(ChatActivity::class.java).getStringExtra("SECOND_USER_ID"))
            // a swipe up slides the card; a later tap on it opens the details
            val image = card.requireView().findViewById<View>(R.id.expert_image_view_container)
            // A touch at x = 10 and the given y, with both event times 0.
            fun touch(action: Int, y: Float) = image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
            // A drag 100 px upward slides the card.
            touch(MotionEvent.ACTION_DOWN, 300f); touch(MotionEvent.ACTION_MOVE, 200f); touch(MotionEvent.ACTION_UP, 200f)
            // A tap without movement opens the details screen.
            touch(MotionEvent.ACTION_DOWN, 300f); touch(MotionEvent.ACTION_UP, 300f)
            assertEquals("${mine.id}", started(ExpertDetailsActivity::class.java).getParcelableExtra<ExpertBundle>("EXPERT_BUNDLE")!!.id)
            // The custom plan button also opens the expert's details.
            card.requireView().findViewById<View>(R.id.btn_custom_plan).performClick()
            val details = openNext(ExpertDetailsActivity::class.java)
            idleUntil("the expert's profile") { details.findViewById<TextView>(R.id.expert_details_name).text == "Paged Expert" }
        }
    }

    // ---- expert details ----

    @Test
    fun expertDetailsShowMediaPlansAndTipsAndOpenThem() {
        val (me, _) = signIn()
        val e = expert("Detailed Expert")
        // A post from the expert, the only item the media grid should show.
        val post = onServer { Post(server.nextId(), e.id, "1", "pic.png", "", "A post", false).also { server.posts += it } }
        val plan = onServer {
            // Added through the backend's plans area and made public so the plans tab lists it.
            backend.area<PlansArea>().addPlan(e, "Strength Plan ${e.id}", "0", """[{"week":{"Sunday":[{"title":"Squats"}]}}]""").apply { public = true }
        }
        val tip = tip(e, "Expert tip ${e.id}")
        val activity = expertDetails(e).get()
        idleUntil("the header") { activity.findViewById<TextView>(R.id.expert_details_name).text == "Detailed Expert" }

        val grid = activity.findViewById<RecyclerView>(R.id.expert_details_grid_view)
        idleUntil("the media grid") { grid.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, grid.adapter!!.itemCount)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.expert_details_grid_image_holder).performClick()
        assertEquals("${post.id}", openNext(PostDetailsActivity::class.java).intent.getStringExtra("POST_INFO"))

        activity.findViewById<View>(R.id.startMessageBtn).performClick()
        assertEquals("${e.id}", started(ChatActivity::class.java).getStringExtra("SECOND_USER_ID"))

        val plans = tab<RecyclerView>(activity, R.id.expert_plans, R.id.plansRecycler)
        val planRow = row(plans, plan.name).second
        // The count shows "1" at once, before the server records the vote.
        planRow.findViewById<View>(R.id.votePlanUp).performClick()
        assertEquals("1", planRow.text(R.id.votesCount))
        idleUntil("the plan vote on the server") { onServer { plan.votes[me.id] } == true }
        // Tapping the row opens program details with the plan's id.
        planRow.performClick()
        assertEquals("${plan.id}", started(ProgramDetailsActivity::class.java).getStringExtra("PROGRAM_ID"))

        val tips = tab<RecyclerView>(activity, R.id.expert_tips, R.id.tipsList)
        row(tips, tip.content).second.performClick()
        started(TipDetailsActivity::class.java)
    }

    @Test
    fun planVoteIconsFollowEachPlanWhenRowsAreReused() {
        val (me, _) = signIn()
        val e = expert("Many Plans Expert")
        // plans the user voted up and down in turn
        val plans = onServer {
            (0 until 8).map { i ->
                backend.area<PlansArea>().addPlan(e, "Plan $i of ${e.id}", "0", """[{"week":{"Sunday":[{"title":"Squats"}]}}]""")
                    .apply { public = true; votes[me.id] = i % 2 == 0 }
            }
        }
        val activity = expertDetails(e).get()
        val list = tab<RecyclerView>(activity, R.id.expert_plans, R.id.plansRecycler)
        // createdFromResId gives the drawable resource the icon was loaded from.
        fun icon(row: View, id: Int) = shadowOf(row.findViewById<ImageView>(id).drawable).createdFromResId
        for ((i, plan) in plans.withIndex()) {
            val row = row(list, plan.name).second
            // Even indexes were voted up (green up, plain down), odd ones down (plain up, red
            // down); a reused row must not keep another plan's icons.
            val expected = if (i % 2 == 0) R.drawable.ic_vote_up_green to R.drawable.ic_vote_down else R.drawable.ic_vote_up to R.drawable.ic_vote_down_red
            assertEquals(plan.name, expected, icon(row, R.id.votePlanUp) to icon(row, R.id.votePlanDown))
        }
    }

    // ---- follow ----

    @Test
    fun followButtonFlipsStatusAndHeaderCountsFollowTheServer() {
        val (me, _) = signIn()
        val e = expert("Followed Expert")
        val activity = expertDetails(e).get()
        val followers = activity.findViewById<TextView>(R.id.expert_details_followers)
        idleUntil("the header") { activity.findViewById<TextView>(R.id.expert_details_name).text == "Followed Expert" }
        // A new expert starts with 0 followers.
        assertEquals("0", followers.text)

        activity.findViewById<View>(R.id.followBtn).performClick()
        // Both the follow on the server and the header count must change.
        idleUntil("followed") { onServer { server.follows(me, e) } && followers.text == "1" }
        activity.findViewById<View>(R.id.followBtn).performClick()
        idleUntil("unfollowed") { !onServer { server.follows(me, e) } && followers.text == "0" }
    }

    // ---- reviews ----

    @Test
    fun reviewsScreenListsTheExpertsReviewsAndNoReviewsShowTheEmptyState() {
        // Signed in as an expert, type "0", who receives the review.
        val (me, _) = signIn("0", "Reviewed Expert")
        onServer {
            val client = server.addAccount("1", "Happy Client", "client_${System.nanoTime()}@example.com", "secret1")
            // A review rated 4.0 from a client to this expert.
            server.reviews += Review(server.nextId(), client.id, me.id, "4.0", "Great coach", "")
        }
        // the review notification opens this screen with a plain intent (the notifications list test taps it)
        val reviews = launch(AllReviewsActivity::class.java).get()
        val shown = row(reviews.findViewById(R.id.reviews_recycler_view), "Great coach").second
        assertEquals("Happy Client", shown.text(R.id.reviewer_name))

        // Removes the stored user before signing in as a second expert.
        clearStoredUser()
        signIn("0", "Unreviewed Expert")
        val empty = launch(AllReviewsActivity::class.java).get()
        // An expert without reviews sees the empty-state container.
        idleUntil("the empty state") { empty.findViewById<View>(R.id.no_reviews_container).isShown }
    }
}
