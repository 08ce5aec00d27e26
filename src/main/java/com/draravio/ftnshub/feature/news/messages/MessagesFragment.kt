/*
 * Shows the user's list of chats. onViewCreated first creates a MessagesViewModel and subscribes
 * to its LiveData streams, then builds the RecyclerView. The view model serves as both the data
 * source and the click handler. The adapter forwards row taps to it through
 * MessagesActionDelegate, and it answers through openChatScreen, which this fragment turns into a
 * ChatActivity launch. bindViewModel must run before initViews, because the adapter is built with
 * the view model.
 */
package com.draravio.ftnshub.feature.news.messages

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.feature.chat.ChatActivity
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import com.facebook.shimmer.ShimmerFrameLayout

class MessagesFragment : Fragment() {

    companion object {
        /**
         * A private cache, cleared in onDestroy, with the same lifetime rule as
         * NewsFragment.INSTANCE.
         */
        private var cachedInstance: MessagesFragment? = null

        @JvmStatic
        fun getInstance(): MessagesFragment {
            // Every call after the first returns the same fragment object, until it is destroyed
            // with its activity or tab.
            cachedInstance = cachedInstance ?: MessagesFragment()
            return cachedInstance!!
        }
    }

    private lateinit var messagesAdapter: MessagesRecyclerAdapter
    private lateinit var messagesViewModel: MessagesViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_messages, container, false)

    override fun onDestroy() {
        super.onDestroy()
        if (cachedInstance == this) cachedInstance = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel()
        initViews()
    }

    private fun bindViewModel() {
        // The view model is built with its constructor, so each view creation gets a fresh
        // instance that shares no state with earlier views.
        messagesViewModel = MessagesViewModel()

        // A non-empty list replaces the adapter rows and shows the list. An empty list shows the
        // placeholder text and hides the list, but leaves the adapter's old rows in place.
        messagesViewModel.chat.observe(this, Observer { messages ->
            if (messages!!.isNotEmpty()) {
                messagesAdapter.updateMessages(messages)
                requireView().findViewById<TextView>(R.id.noMessagessText).gone()
                requireView().findViewById<RecyclerView>(R.id.messagesRecycler).visible()
            } else {
                requireView().findViewById<TextView>(R.id.noMessagessText).visible()
                requireView().findViewById<RecyclerView>(R.id.messagesRecycler).gone()
            }
        })

        // Observers bound to the fragment receive values only once it is started, which happens
        // after initViews has created messagesAdapter.
        messagesViewModel.error.observe(this, Observer { error ->
            showErrorFloatingCafebar(context!!, error)
        })

        // true shows the shimmer placeholder and starts its animation; false stops the animation
        // and hides it.
        messagesViewModel.inProgress.observe(this, Observer { inProgress ->
            if (inProgress) {
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).visible()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).startShimmer()
            } else {
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerView).gone()
            }
        })

        messagesViewModel.success.observe(this, Observer { message ->
            showSuccessFloatingCafebar(context!!, message)
        })

        // Each emitted pair starts a new ChatActivity. The first element goes into the
        // SECOND_USER_ID extra and the second into SECOND_USER_IMAGE.
        messagesViewModel.openChatScreen.observe(this, Observer { chatProps ->
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("SECOND_USER_ID", chatProps.first)
            intent.putExtra("SECOND_USER_IMAGE", chatProps.second)
            startActivity(intent)
        })
    }

    private fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.messagesRecycler).run {
            layoutManager = LinearLayoutManager(context)
            // The adapter starts with an empty list, and rows appear with the first non-empty chat
            // emission.
            messagesAdapter =
                MessagesRecyclerAdapter(
                    messagesActionDelegate = messagesViewModel
                )
            adapter = messagesAdapter
        }
    }


    /**
     * Implemented by the view model passed to the adapter, so a row tap reaches it with the other
     * user's id and image.
     */
    interface MessagesActionDelegate {
        fun openChat(user2Id: String, user2Image: String)
    }
}
