/*
 * Shows one expert's card from the Expert passed in the fragment arguments, with a chat button, a
 * details button and a card that slides up or back on a vertical swipe. onViewCreated fills the
 * views and wires the buttons and touch handling, while onActivityCreated later fetches the
 * ExpertViewModel shared with the host activity. The slide animator is built only after layout, so
 * swipes before then change the state flag but move nothing. A tap on the card or on the custom
 * plan button opens the details screen through the host activity.
 */
package com.draravio.ftnshub.feature.expert

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.Expert
import com.draravio.ftnshub.data.models.ExpertBundle
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.feature.chat.ChatActivity
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsActivity
import com.draravio.ftnshub.utils.loadImageFromUrl

class NewExpertFragment : Fragment() {

    /**
     * True once the card has been slid up; the touch handler reads it to pick between starting and
     * reversing the animator.
     */
    private var isOpened = false
    private lateinit var viewModel: ExpertViewModel
    private lateinit var expert: Expert

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_new_expert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The caller must put an Expert under EXPERT_ARGUMENT_KEY; without it this line throws.
        expert = arguments?.getParcelable(EXPERT_ARGUMENT_KEY)!!

        requireView().findViewById<ImageView>(R.id.expert_image_view).loadImageFromUrl(
            url = expert.image
        )
        requireView().findViewById<TextView>(R.id.expert_name).text = expert.fullname
        requireView().findViewById<TextView>(R.id.expert_description_label).text = expert.typeId
        requireView().findViewById<TextView>(R.id.expert_view_number).text = expert.avgRating
        bindButtons()
        attachAnimation()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so the activity and its other fragments get this same instance;
        // it is set after onViewCreated and read only once a touch arrives.
        viewModel = ViewModelProviders.of(activity!!).get(ExpertViewModel::class.java)
    }

    private fun bindButtons() {
        requireView().findViewById<TextView>(R.id.btn_chat_with_expert).setOnClickListener {
            val intent = Intent(context, ChatActivity::class.java)
            // The chat screen reads the other party's id and image from these two extras.
            intent.putExtra("SECOND_USER_ID", expert.id)
            intent.putExtra("SECOND_USER_IMAGE", expert.image)
            context?.startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.btn_custom_plan).setOnClickListener {
            openExpertDetails()
        }
    }

    private fun attachAnimation() {
        var translationAmount = 0F
        var animator: ObjectAnimator? = null
        // The slide distance depends on the chat button's height, known only after layout
        requireView().findViewById<TextView>(R.id.btn_chat_with_expert).post {
            // The card moves up by exactly the button's height; 255 is used only if the button
            // lookup returns null.
            translationAmount = requireView().findViewById<TextView>(R.id.btn_chat_with_expert)?.height?.toFloat() ?: 255F
            animator = ObjectAnimator.ofFloat(requireView().findViewById<CardView>(R.id.expert_image_view_container), "translationY", -translationAmount)
            // Stays null until the posted block runs, so the ?. calls in the touch handler do
            // nothing before layout.
            animator?.duration = 250L
        }

        val configuration = ViewConfiguration.get(context)
        val touchSlop = configuration.scaledTouchSlop
        var currentY = 0F
        var oldY = 0F

        requireView().findViewById<CardView>(R.id.expert_image_view_container).setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Runs on the first press for which the stored status is not yet set; the flag
                    // tells the activity, through the shared view model, to drop its Lottie hint,
                    // and later presses skip this.
                    if (SharedPref.hasViewedAnimation().not()) {
                        viewModel.removeLottieAnimation.value = true
                        SharedPref.saveViewAnimationStatus(true)
                    }

                    oldY = event.rawY
                    // A press starts with no movement, so a tap is not measured from an earlier
                    // gesture.
                    currentY = event.rawY
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_UP -> {

                    // No move event came between down and up, so the gesture counts as a tap and
                    // opens the details screen instead of sliding.
                    if (currentY == oldY) {
                        openExpertDetails()
                        return@setOnTouchListener false
                    }

                    // Positive means the finger moved down. With a touch slop of 8 and oldY 500,
                    // currentY 480 gives -20, which starts the slide while closed and is ignored
                    // while open; currentY 520 gives 20, which reverses it while open.
                    val diff = currentY - oldY
                    if ((diff > touchSlop) && isOpened) {
                        animator?.reverse()
                        isOpened = false
                    } else if ((diff < 0) && (isOpened && (diff < -touchSlop)).not()) {
                        animator?.start()
                        isOpened = true
                    }
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_MOVE -> {
                    currentY = event.rawY
                    return@setOnTouchListener true
                }
            }

            return@setOnTouchListener false
        }
    }

    private fun openExpertDetails() {
        val intent = Intent(context, ExpertDetailsActivity::class.java)
        // Needs a non-null expert id; the details screen reads it from EXPERT_BUNDLE.
        intent.putExtra("EXPERT_BUNDLE", ExpertBundle(expert.id!!))
        (context as Activity).startActivityForResult(intent, ExpertDetailsActivity.DETAILS_REQUEST_CODE)
    }

    companion object {
        const val EXPERT_ARGUMENT_KEY = "EXPERT_ARGUMENT_KEY"
    }
}
