/*
 * Shows a notification list in a RecyclerView, backed by a NotificationsViewModel that the
 * fragment creates itself when its view is created. The view model is handed to the adapter as its
 * NotificationActionsDelegate, so taps on rows go back into the view model. The view model then
 * emits LiveData events, which the observers here turn into activity launches, a profile refresh
 * through the host activity, or a tab switch through the parent fragment. Error text chooses
 * between the empty-state label and the list, and the in-progress flag drives a shimmer
 * placeholder.
 */
package com.draravio.ftnshub.feature.news.notifications

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.ExpertBundle
import com.draravio.ftnshub.data.models.NoteCommentInfo
import com.draravio.ftnshub.feature.expert.allReviews.AllReviewsActivity
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsActivity
import com.draravio.ftnshub.feature.home.postDetails.PostDetailsActivity
import com.draravio.ftnshub.feature.news.NewsNavigationDelegate
import com.draravio.ftnshub.feature.profile.ProfileFragment
import com.draravio.ftnshub.feature.program.note_comment.NoteCommentActivity
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import com.facebook.shimmer.ShimmerFrameLayout

/**
 * Intended to be reached through getInstance, so the hosting screen reuses one fragment object
 * rather than building a new one each time.
 */
class NotificationsFragment : Fragment() {

    private lateinit var notificationsViewModel: NotificationsViewModel

    private lateinit var notificationsAdapter: NotificationsRecyclerAdapter


    /**
     * Both delegates stay null unless the host activity or parent fragment implements the matching
     * interface, so the calls made through them are skipped with ?. instead of failing.
     */
    private var actionsDelegate: ProfileFragment.ActivityActionsDelegate? = null
    private var navigationDelegate: NewsNavigationDelegate? = null

    companion object {

        const val FOLLOWING_STATUS = 1
        const val UNFOLLOW_STATUS = 0

        /**
         * Holds the shared instance handed out by getInstance; onDestroy clears it.
         */
        private var INSTANCE: NotificationsFragment? = null

        @JvmStatic
        fun getInstance(): NotificationsFragment {
            // Creates the fragment on first call only; every later call returns that same
            // instance until it is destroyed with its activity or tab.
            return INSTANCE ?: NotificationsFragment().also { INSTANCE = it }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notifications, container, false)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the reference only if it still points at this object, so destroying an older
        // fragment cannot drop a newer one that replaced it.
        if (INSTANCE == this) INSTANCE = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindViewModel must run first because initViews passes notificationsViewModel to the
        // adapter. The notifications observer uses the adapter that initViews creates, which works
        // because LiveData holds back deliveries until the owner reaches STARTED, and by then
        // initViews has run.
        bindViewModel()
        initViews()
    }

    private fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.notificationsRecycler)
            .apply {
                layoutManager = LinearLayoutManager(context)
                // The view model acts as the adapter's action handler, so each row action goes to
                // the view model and never straight to this fragment.
                notificationsAdapter = NotificationsRecyclerAdapter(notificationActionsDelegate = notificationsViewModel)
                adapter = notificationsAdapter
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ProfileFragment.ActivityActionsDelegate) {
            actionsDelegate = context
        }
        if (parentFragment is NewsNavigationDelegate) {
            navigationDelegate = parentFragment as NewsNavigationDelegate
        }
    }

    private fun bindViewModel() {
        notificationsViewModel = NotificationsViewModel()
        notificationsViewModel.notifications.observe(this) {
            notificationsAdapter.updateNotifications(it!!)
        }
        // The message text picks the branch. For example, "No notifications found" shows the
        // empty-state label and hides the list, with no error bar. Any other message shows the
        // error bar and keeps the list visible.
        notificationsViewModel.error.observe(this) {message ->
            if (!message.contains("No notifications found")) {
                requireContext().showErrorFloatingCafebar(message)
                requireView().findViewById<TextView>(R.id.noNotificationsText).gone()
                requireView().findViewById<RecyclerView>(R.id.notificationsRecycler).visible()
            }
            else {
                requireView().findViewById<TextView>(R.id.noNotificationsText).visible()
                requireView().findViewById<RecyclerView>(R.id.notificationsRecycler).gone()
            }
        }
        // true shows the shimmer and starts its animation; false stops the animation before hiding
        // the view.
        notificationsViewModel.inProgress.observe(this) {
            if (it) {
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView)
                    .visible()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView)
                    .startShimmer()
            } else {
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView)
                    .stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView)
                    .gone()
            }
        }
        notificationsViewModel.success.observe(this) {
            requireContext().showSuccessFloatingCafebar(it)
        }
        notificationsViewModel.openPostDetails.observe(this) { it ->
            val intent = Intent(context, PostDetailsActivity::class.java)
            intent.putExtra("POST_INFO", it)
            startActivity(intent)
        }
        notificationsViewModel.openAllReviews.observe(this) {
            startActivity(Intent(requireContext(), AllReviewsActivity::class.java))
        }
        notificationsViewModel.openProfileScreen.observe(this) {
            val intent = Intent(context, ExpertDetailsActivity::class.java)
            // Only the first element of the emitted pair is used, wrapped in an ExpertBundle for
            // the details screen.
            intent.putExtra("EXPERT_BUNDLE", ExpertBundle(it.first))
            requireContext().startActivity(intent)
        }
        notificationsViewModel.opeNoteCommentScreen.observe(this) { commentInfo ->
            val intent = Intent(context, NoteCommentActivity::class.java)
            intent.putExtra("COMMENT_INFO", commentInfo)
            startActivity(intent)
        }
        notificationsViewModel.openMyProfileScreen.observe(this) {
            // The profile is refreshed by the host activity, which is why this goes through the
            // delegate and starts no activity here.
            actionsDelegate?.refreshProfileFragment(it)
        }
        notificationsViewModel.openChatScreen.observe(this) { shouldOpenChat ->
            if (shouldOpenChat) {
                navigationDelegate?.navigateToTab(1) // 1 is the index of the chats tab
            }
        }
    }

    /**
     * Row actions the adapter can trigger. In this file the view model is the object that
     * implements it.
     */
    interface NotificationActionsDelegate {
        fun openChatScreen()
        fun openUserProfile(userId: String, my_follow_status: String)
        fun followUser(user2Id: String, followType: String)
        fun viewAllReviews()
        fun goToProfileScreen(pos: Int)
        fun openPostDetails(postId: String)
        fun viewNoteComments(commentInfo: NoteCommentInfo)
    }
}
