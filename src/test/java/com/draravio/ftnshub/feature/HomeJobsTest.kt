/*
 * Exercises the navigation shell and home feed under Robolectric. It covers tabs by account type,
 * an expert deep link, the news badge count, Instagram sync and the order of home sections. It
 * also covers post likes, comments, reports and deletion, the top-experts row, and promotions.
 * Each test signs in, seeds the stub server inside synchronized(server) blocks, and launches
 * NavigationActivity or a detail activity. It then drives views and checks either the next started
 * intent or server state. Rows are found by matching their texts or child views.
 */
package com.draravio.ftnshub.feature

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.draravio.ftnshub.AppTest
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.ExpertBundle
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.feature.coachshortvideo.ShortVideoActivity
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsActivity
import com.draravio.ftnshub.feature.home.HomeFragment
import com.draravio.ftnshub.feature.home.postDetails.PostDetailsActivity
import com.draravio.ftnshub.feature.home.viewMedia.MediaViewingActivity
import com.draravio.ftnshub.feature.navigation.NavigationActivity
import com.draravio.ftnshub.feature.promotions.PromotionsActivity
import com.draravio.ftnshub.stubserver.Account
import com.draravio.ftnshub.stubserver.Comment
import com.draravio.ftnshub.stubserver.GymsArea
import com.draravio.ftnshub.stubserver.InstaMedia
import com.draravio.ftnshub.stubserver.Message
import com.draravio.ftnshub.stubserver.Post
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The main shell, the news badge, the Instagram sync, the home feed and its posts, top experts, promotions. */
class HomeJobsTest : AppTest() {

    /**
     * The optional intent lets a test launch the shell with a deep link. The return waits until
     * the bottom menu is populated.
     */
    private fun nav(intent: Intent? = null): NavigationActivity {
        val c = launch(NavigationActivity::class.java, intent)
        idleUntil("the tabs") { c.get().findViewById<BottomNavigationView>(R.id.navigation).menu.size() > 0 }
        return c.get()
    }

    /**
     * Appends a type "1" post whose media name is the text with spaces turned into underscores, so
     * "first post 7" gives first_post_7.png. The id is taken and the post appended under the same
     * lock.
     */
    private fun post(owner: Account, text: String): Post = synchronized(server) {
        Post(server.nextId(), owner.id, "1", "${text.replace(' ', '_')}.png", "", text, false).also { server.posts += it }
    }

    private fun recycler(a: NavigationActivity) = a.findViewById<RecyclerView>(R.id.homeRecycler)

    /** Scrolls the home list until a row showing text is laid out, and returns that row. */
    private fun row(a: NavigationActivity, text: String): View = row(a, "a feed row with '$text'") { text in texts(it).joinToString("|") }

    private fun row(a: NavigationActivity, what: String, match: (View) -> Boolean): View = rowAt({ recycler(a) }, what, match).second

    /**
     * Fills in the latest dialog's comment field and submits, failing through !! if no dialog is
     * open. Comments and replies both go through this dialog.
     */
    private fun typeInCommentDialog(text: String) {
        val dialog = latestDialog()!!
        dialog.findViewById<EditText>(R.id.commentField).setText(text)
        dialog.findViewById<View>(R.id.commentSubmit).performClick()
    }

    /**
     * Joins all the window's texts with |, so a check like x in shown(a) is a substring test
     * across every text at once.
     */
    private fun shown(a: Activity) = texts(a.window.decorView).joinToString("|")

    /** The section headers the home list shows, top to bottom. */
    private fun headers(a: NavigationActivity): List<String> {
        // Lays out each position in turn so holders off screen are created. mapNotNull drops rows
        // without a home_section_header or without a holder, leaving only the headers in list
        // order.
        val list = recycler(a)
        return (0 until list.adapter!!.itemCount).mapNotNull { i ->
            list.scrollToPosition(i); list.measure(0, 0); list.layout(0, 0, list.width, list.height)
            list.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<TextView>(R.id.home_section_header)?.text?.toString()
        }
    }

    /**
     * A client ("1") gets the expert tab and no custom expert action, and its close button is
     * gone. An expert ("0") gets the reverse, and its close button starts ShortVideoActivity.
     */
    @Test
    fun clientAndExpertGetTheirTabs() {
        signIn("1")
        val client = nav()
        val tabs = client.findViewById<BottomNavigationView>(R.id.navigation)
        assertTrue(tabs.menu.findItem(R.id.navigation_expert) != null)
        assertNull(tabs.menu.findItem(R.id.custom_expert_action))
        assertEquals(View.GONE, client.findViewById<View>(R.id.btn_close_activity).visibility)

        // The stored user is cleared so the new shell reads the second sign-in's account.
        clearStoredUser()
        signIn("0")
        val expert = nav()
        val expertTabs = expert.findViewById<BottomNavigationView>(R.id.navigation)
        assertTrue(expertTabs.menu.findItem(R.id.custom_expert_action) != null)
        assertNull(expertTabs.menu.findItem(R.id.navigation_expert))
        expert.findViewById<View>(R.id.btn_close_activity).performClick()
        assertEquals(ShortVideoActivity::class.java.name, nextStarted()?.component?.className)
    }

    /**
     * The resolveActivity check shows that the manifest routes this https link to
     * NavigationActivity. The shell then opens ExpertDetailsActivity with an ExpertBundle whose id
     * is the one in the link's path.
     */
    @Test
    fun dynamicLinkOpensTheExpertItNames() {
        signIn()
        val expert = server.addAccount("0", "Linked Coach", "linked${System.nanoTime()}@example.com", "secret1")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://ftnshub.page.link/experts/${expert.id}")).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(NavigationActivity::class.java.name, RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)?.activityInfo?.name)
        nav(link)
        var next: Intent? = null
        // Each try takes one started intent and keeps it only if it targets the expert details.
        idleUntil("expert details") { next = nextStarted()?.takeIf { it.component?.className == ExpertDetailsActivity::class.java.name }; next != null }
        assertEquals("${expert.id}", next!!.getParcelableExtra<ExpertBundle>("EXPERT_BUNDLE")!!.id)
    }

    /**
     * Two unseen messages plus one notice give a badge of 3. After a second notice and opening the
     * news tab, the badge must read 4 without a second badge view appearing. Once everything is
     * marked seen, moving away and back removes the badge.
     */
    @Test
    fun newsBadgeShowsUnreadChatsPlusNotificationsAndGoesWhenAllAreRead() {
        val (me, _) = signIn()
        val other = server.addAccount("1", "Sender", "sender${System.nanoTime()}@example.com", "secret1")
        synchronized(server) {
            repeat(2) { server.messages += Message(server.nextId(), other.id, me.id, "1", "hi $it", "") }
            server.notify(me.id, other.id, "2", "Sender follows you")
        }
        val a = nav()
        val tabs = a.findViewById<BottomNavigationView>(R.id.navigation)
        val newsTab = tabs.findViewById<ViewGroup>(R.id.navigation_news)
        // Badges are collected as children of the news tab with the badge id, so a duplicated
        // badge view would show up as two entries.
        fun badges() = (0 until newsTab.childCount).map { newsTab.getChildAt(it) }.filter { it.id == R.id.notificationsBadgeTextView }.map { (it as TextView).text.toString() }
        idleUntil("the badge") { badges() == listOf("3") }

        synchronized(server) { server.notify(me.id, other.id, "2", "Sender likes you") }
        tabs.selectedItemId = R.id.navigation_news
        idleUntil("one badge with the new count") { badges() == listOf("4") }

        synchronized(server) { server.messages.filter { it.to == me.id }.forEach { it.seen = true }; server.notices.filter { it.to == me.id }.forEach { it.seen = true } }
        tabs.selectedItemId = R.id.navigation_home
        tabs.selectedItemId = R.id.navigation_news
        idleUntil("no badge") { badges().isEmpty() }
    }

    /**
     * The stub issues a token for two media: an image, and a video with a thumbnail. Sync makes
     * two Instagram posts for the user, with the video keeping both URLs, and shows the success
     * text. With the token "expired", sync shows the re-sync text and the stored token becomes
     * empty.
     */
    @Test
    fun instagramSyncAddsMediaAsPostsAndABadTokenAsksToResync() {
        val (me, _) = signIn()
        SharedPref.saveInstagramAccessToken(server.instagramToken("insta_me", listOf(
            InstaMedia("m1", "image", "insta1.png"), InstaMedia("m2", "video", "insta2.mp4", "insta2.png"))))
        val a = nav()
        shadowOf(a).clickMenuItem(R.id.item_sync_instagram)
        idleUntil("the synced posts") { synchronized(server) { server.posts.count { it.userId == me.id && it.isInsta } == 2 } }
        // Type "2" marks the video post.
        val video = synchronized(server) { server.posts.first { it.userId == me.id && it.type == "2" } }
        assertTrue(video.mediaUrl.endsWith("insta2.mp4") && video.thumbnail.endsWith("insta2.png"))
        idleUntil("the success bar") { a.getString(R.string.str_sync_success) in shown(a) }

        SharedPref.saveInstagramAccessToken("expired")
        shadowOf(a).clickMenuItem(R.id.item_sync_instagram)
        idleUntil("the re-sync bar") { a.getString(R.string.str_please_re_sync_your_instagram_account) in shown(a) }
        assertEquals("", SharedPref.getInstagramAccessToken())
    }

    /**
     * Two posts appear with the owner's name, and the sections come in a fixed order before Feeds.
     * A refresh then fetches a post added after launch.
     */
    @Test
    fun homeFeedShowsSectionsInOrderThenPostsAndRefreshes() {
        val (me, _) = signIn(name = "Feed Owner")
        post(me, "first post ${me.id}"); post(me, "second post ${me.id}")
        val a = nav()
        assertTrue(texts(row(a, "first post ${me.id}")).contains("Feed Owner"))
        row(a, "second post ${me.id}")
        // The gyms header is filtered out here; the next test covers its absence when there are no
        // gyms.
        assertEquals(listOf("Top Experts", "Promo Code", "Tip", "Free Workout", "Feeds"), headers(a).filter { it != a.getString(R.string.home_gyms_section_title) })

        post(me, "third post ${me.id}")
        // The refresh is triggered by reading the layout's private mListener by reflection and
        // calling onRefresh on it, rather than by simulating a swipe.
        val refresh = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        row(a, "third post ${me.id}")
    }

    /**
     * Clears gyms and tips from the shared server and restores them in finally so later tests see
     * them again. With no gyms the gyms header disappears, while the Tip header still shows with
     * no tips.
     */
    @Test
    fun withNoGymsAndNoTipsTheGymsSectionGoesAndTheRestShows() {
        val gyms = backend.area<GymsArea>().gyms
        // Copies are taken first because the server lists themselves are then cleared.
        val saved = synchronized(server) { (gyms.toList() to server.tips.toList()).also { gyms.clear(); server.tips.clear() } }
        try {
            val (me, _) = signIn()
            post(me, "lone post ${me.id}")
            val a = nav()
            row(a, "lone post ${me.id}")
            idleUntil("the sections without gyms") { headers(a) == listOf("Top Experts", "Promo Code", "Tip", "Free Workout", "Feeds") }
        } finally {
            synchronized(server) { gyms += saved.first; server.tips += saved.second }
        }
    }

    /**
     * A like and then an unlike are each stored on the server, and reporting from the post's menu
     * shows the review notice.
     */
    @Test
    fun likeUnlikeAndReportAPostInTheFeed() {
        val author = server.addAccount("1", "Author", "author${System.nanoTime()}@example.com", "secret1")
        val p = post(author, "likeable ${author.id}")
        val (me, _) = signIn()
        val a = nav()
        val likeBtn = row(a, "likeable ${author.id}").findViewById<View>(R.id.postLikeBtn)
        likeBtn.performClick()
        idleUntil("the like stored") { synchronized(server) { me.id in p.likes } }
        likeBtn.performClick()
        idleUntil("the like removed") { synchronized(server) { me.id !in p.likes } }

        row(a, "likeable ${author.id}").findViewById<View>(R.id.postMoreBtn).performClick()
        // The report sheet is a child fragment of HomeFragment tagged newTag. Its view must exist
        // before report is clicked.
        val home = a.supportFragmentManager.fragments.first { it is HomeFragment }
        idleUntil("the report sheet") { home.childFragmentManager.findFragmentByTag("newTag")?.view != null }
        home.childFragmentManager.findFragmentByTag("newTag")!!.requireView().findViewById<View>(R.id.modal_option_report).performClick()
        idleUntil("the review notice") { a.getString(R.string.review_in_progress_text) in shown(a) }
    }

    /**
     * A comment, a reply to it and a like on the reply each reach the server through the comment
     * dialog.
     */
    @Test
    fun commentReplyAndLikeACommentThroughTheCommentDialog() {
        val author = server.addAccount("1", "Author", "author${System.nanoTime()}@example.com", "secret1")
        val p = post(author, "talk ${author.id}")
        val (me, _) = signIn()
        val a = nav()
        row(a, "talk ${author.id}").findViewById<View>(R.id.postCommentContent).performClick()
        idleUntil("the comment dialog") { latestDialog()?.findViewById<View>(R.id.commentField) != null }
        typeInCommentDialog("Nice form")
        idleUntil("the comment stored") { synchronized(server) { server.comments.any { it.postId == p.id && it.userId == me.id && it.text == "Nice form" } } }
        // The post is new, so its first comment is the one just written.
        val comment = synchronized(server) { server.comments.first { it.postId == p.id } }

        row(a, "Nice form").findViewById<View>(R.id.commentReplyBtn).performClick()
        idleUntil("the reply dialog") { latestDialog()?.isShowing == true }
        typeInCommentDialog("Thanks!")
        // The reply is stored with the first comment as its parent.
        idleUntil("the reply stored") { synchronized(server) { server.comments.any { it.parentId == comment.id && it.text == "Thanks!" } } }
        row(a, "Thanks!").findViewById<View>(R.id.likePostBtn).performClick()
        idleUntil("the comment like") { synchronized(server) { me.id in comment.likes } }
    }

    /**
     * As owner: the post and its comment load, a tap on the main image starts MediaViewingActivity
     * with the media link, and confirmed deletion removes the post and closes the screen. As the
     * viewer of another's post: report shows the review notice, and both the post and the screen
     * remain.
     */
    @Test
    fun postDetailsShowMediaAndOwnerDeletesWhileViewerReports() {
        val (me, _) = signIn(name = "Owner")
        val mine = post(me, "details ${me.id}")
        synchronized(server) { server.comments += Comment(server.nextId(), mine.id, me.id, "first!", null) }
        val c = launch(PostDetailsActivity::class.java, Intent().putExtra(HomeFragment.POST_INFO, "${mine.id}"))
        val a = c.get()
        idleUntil("the post") { "details ${me.id}" in shown(a) && "first!" in shown(a) }

        val image = a.findViewById<View>(R.id.postMainImage)
        // A down and an up 50 ms apart at one point make a tap through dispatchTouchEvent,
        // exercising the image's touch handling rather than a click listener.
        val t = SystemClock.uptimeMillis()
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        var viewer: Intent? = null
        idleUntil("the media viewer") { viewer = nextStarted(); viewer != null }
        assertEquals(MediaViewingActivity::class.java.name, viewer!!.component?.className)
        val media = launch(MediaViewingActivity::class.java, viewer).get()
        assertEquals(View.VISIBLE, media.findViewById<View>(R.id.mainMedia).visibility)
        assertEquals(server.link(mine.mediaUrl), viewer!!.getStringExtra(MediaViewingActivity.MEDIA_URL))

        a.findViewById<View>(R.id.postMoreBtn).performClick()
        idleUntil("the options sheet") { a.supportFragmentManager.findFragmentByTag("tag") != null }
        a.supportFragmentManager.findFragmentByTag("tag")!!.requireView().findViewById<View>(R.id.modalDeleteOption).performClick()
        idleUntil("the confirmation") { latestDialog()?.isShowing == true }
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("the post deleted and the screen closed") { synchronized(server) { mine !in server.posts } && a.isFinishing }

        val author = server.addAccount("1", "Author", "author${System.nanoTime()}@example.com", "secret1")
        val theirs = post(author, "reportable ${author.id}")
        val b = launch(PostDetailsActivity::class.java, Intent().putExtra(HomeFragment.POST_INFO, "${theirs.id}")).get()
        idleUntil("their post") { "reportable ${author.id}" in shown(b) }
        b.findViewById<View>(R.id.postMoreBtn).performClick()
        idleUntil("the report sheet") { b.supportFragmentManager.findFragmentByTag("tag") != null }
        b.supportFragmentManager.findFragmentByTag("tag")!!.requireView().findViewById<View>(R.id.modal_option_report).performClick()
        idleUntil("the review notice") { b.getString(R.string.review_in_progress_text) in shown(b) }
        assertTrue(theirs in synchronized(server) { server.posts.toList() })
        assertFalse(b.isFinishing)
    }

    /**
     * For a client, the first top expert opens ExpertDetailsActivity and show-all switches to the
     * experts tab. For an expert, the become-top-expert card shows and its button switches to the
     * add-plan tab.
     */
    @Test
    fun topExpertsRowOpensAnExpertOrAllExpertsForClientsAndOffersAPlanToExperts() {
        signIn("1")
        val a = nav()
        val experts = row(a, "the top experts listed") { row ->
            a.getString(R.string.str_show_all_experts) in texts(row) && row.findViewById<RecyclerView>(R.id.home_experts_recycler_view).let { it.isShown && (it.adapter?.itemCount ?: 0) > 0 }
        }
        val names = experts.findViewById<RecyclerView>(R.id.home_experts_recycler_view)
        // The nested list is measured and laid out at 2000 by 400 so its first holder exists to
        // click.
        names.measure(0, 0); names.layout(0, 0, 2000, 400)
        names.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(ExpertDetailsActivity::class.java.name, nextStarted()?.component?.className)
        experts.findViewById<View>(R.id.btn_show_all_experts).performClick()
        idleUntil("the experts tab") { a.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId == R.id.navigation_expert }

        clearStoredUser()
        signIn("0")
        val e = nav()
        val card = row(e, e.getString(R.string.str_become_top_expert_label))
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.cardViewBecomeTopExpert).visibility)
        card.findViewById<View>(R.id.btn_create_plan).performClick()
        idleUntil("the add-plan tab") { e.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId == R.id.custom_expert_action }
    }

    /**
     * The first promo code's description must appear, along with each expert named in its
     * percentages and the first percentage shown as N% OFF.
     */
    @Test
    fun promoCodeRowOpensPromotionsWithTheExperts() {
        signIn()
        val a = nav()
        val promo = server.promoCodes.first()
        row(a, "the promo row") { it.findViewById<View>(R.id.image_promo_home) != null }.performClick()
        val intent = nextStarted()!!
        assertEquals(PromotionsActivity::class.java.name, intent.component?.className)
        val p = launch(PromotionsActivity::class.java, intent).get()
        idleUntil("the promotion") { promo.description in shown(p) }
        // The experts are the keys of percentages, turned into display names through their
        // accounts.
        val expertNames = promo.percentages.keys.map { server.account(it).fullname }
        idleUntil("the experts") { shown(p).let { s -> expertNames.all { it in s } && "${promo.percentages.values.first()}% OFF" in s } }
    }
}
