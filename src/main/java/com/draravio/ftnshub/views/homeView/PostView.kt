/*
 * Renders one post card from either a home-feed entry or a post-details body, with author, date,
 * media, like and comment counts, description and a rebuilt list of comment views. initView stores
 * the delegate and then fills the author section and the post section. Every tap, double-tap,
 * like, comment, report and author click is passed to the PostActionsDelegate. performLikeAction
 * changes the shown NewPost object in place, so repeated toggles keep the like flag and count
 * consistent.
 */
package com.draravio.ftnshub.views.homeView

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.HomeBody
import com.draravio.ftnshub.data.models.NewComment
import com.draravio.ftnshub.data.models.NewPost
import com.draravio.ftnshub.data.models.NewUser
import com.draravio.ftnshub.data.models.PostBody
import com.draravio.ftnshub.data.models.PostDetailsComment
import com.draravio.ftnshub.feature.home.HomeFragment
import com.draravio.ftnshub.utils.dateInFormat
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.makeImageUrl
import com.draravio.ftnshub.utils.visible
import com.draravio.ftnshub.utils.ViewUtil
import kotlinx.android.synthetic.main.view_home_post.view.*

class PostView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 1
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Assigned at the start of initView, before any listener that reads it is installed.
    private lateinit var postDelegate: HomeFragment.PostActionsDelegate

    init {
        inflate(context, R.layout.view_home_post, this)
    }

    fun initView(
        homeBody: HomeBody? = null,
        postDetailsBody: PostBody? = null,
        postActionsDelegate: HomeFragment.PostActionsDelegate,
        currentUserImage: String? = null
    ) {
        postDelegate = postActionsDelegate
        // If both bodies are given, homeBody wins; if both are null nothing is bound and the views
        // keep earlier content. The home case takes the author from post.user, while the details
        // case takes it from the body's own user.
        if (homeBody != null) {
            fillAuthorInfo(homeBody.post?.user)
            fillPostInfo(
                homeBody.post,
                homeBody.comment,
                currentUserImage = currentUserImage
            )
        } else if (postDetailsBody != null) {
            fillAuthorInfo(postDetailsBody.user)
            fillPostInfo(
                postDetailsBody.post,
                postComments = postDetailsBody.comment,
                isPostBody = true,
                currentUserImage = currentUserImage
            )
        }
    }

    private fun fillPostInfo(
        post: NewPost?,
        homeComments: List<NewComment>? = null,
        postComments: List<PostDetailsComment>? = null,
        isPostBody: Boolean = false,
        currentUserImage: String? = null
    ) {
        postDate.text = post?.created?.dateInFormat("yyyy-MM-dd HH:mm")
        // Type "1" loads media_url with the play overlay hidden, type "2" loads the thumbnail with
        // the overlay shown, and any other or null type falls back to media_url.
        postMainImage.loadImageFromUrl(
            when (post?.type) {
                "1" -> {
                    postVideoPlay.gone()
                    post.media_url
                }
                "2" -> {
                    postVideoPlay.visible()
                    post.thumbnail
                }
                else -> post?.media_url
            },
            action = {
                postVideoPlay.gone()
            }
        )
        // A fresh detector is built on every bind. Because of FLAG_IGNORE_GLOBAL_SETTING, a
        // double-tap gives haptic feedback even when system haptics are off. A single tap only
        // fires once the double-tap window has passed.
        val postDetector =
            GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onDoubleTap(e: MotionEvent?): Boolean {
                    performLikeAction(post)
                    rootView.performHapticFeedback(
                        HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                    )
                    return true
                }

                override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                    postDelegate.viewPost(post?.media_url, post?.type)
                    return true
                }
            })
        // Returning true consumes every event, so the detector sees whole gesture sequences.
        postMainImage.setOnTouchListener { _, event ->
            postDetector.onTouchEvent(event)
            return@setOnTouchListener true
        }
        // The server's count is preferred. Otherwise the size of whichever comment list is present
        // is used, so three home comments show "3". With neither list, the text becomes null.
        if (post?.comment_count != null) {
            postCommentsCount.text = post.comment_count
        } else {
            postCommentsCount.text = homeComments?.size?.toString() ?: postComments?.size?.toString()
        }
        postCommentBtn.setOnClickListener {
            // On the details screen the post is already open, so the tap does nothing.
            if (!isPostBody)
                postDelegate.openPostDetails(post?.id)
        }
        postLikesCount.text = post?.fav_count

        // Any value other than "0", null included, shows as liked.
        postLikeBtn.setChecked(post?.is_like != "0")

        postLikeBtn.setOnClickListener {
            performLikeAction(post)
        }
        if (post?.text?.isNotEmpty() == true) {
            postDescription.visible()
            postDescription.text = post.text
        } else {
            postDescription.gone()
        }
        postMoreBtn.setOnClickListener {
            postDelegate.reportPost(post?.id!!, post.user_id)
        }

        postCommentContent.setOnClickListener {
            postDelegate.addComment(post?.id!!, "")
        }
        btn_submit_comment.setOnClickListener {
            postDelegate.addComment(post?.id!!, "")
        }
        postCommentAuthorImage.loadImageFromUrl(
            currentUserImage,
            placeHolder = R.drawable.user_holder
        )
        // Home comments take precedence over details comments, matching how initView passes only
        // one of them.
        makeComments(homeComments ?: postComments)
    }

    // Items are passed to CommentView untyped, as NewComment or PostDetailsComment. removeAllViews
    // runs first so rebinding a reused card does not duplicate comments.
    private fun makeComments(comments: List<Any>?) {
        if (comments.isNullOrEmpty()) {
            postCommentsContainer.gone()

        } else {
            postCommentsContainer.visible()
            postCommentsContainer.removeAllViews()
            comments.map {
                val commentView = CommentView(context)
                commentView.initView(it, postDelegate)
                postCommentsContainer.addView(commentView)
            }
        }
    }

    private fun fillAuthorInfo(user: NewUser?) {
        postAuthorName.text = user?.fullname
        postAuthorImage.apply {
            loadImageFromUrl(
                user?.image?.makeImageUrl(),
                placeHolder = R.drawable.user_holder
            )
        }
        postAuthorImage.setOnClickListener {
            postDelegate.viewPostAuthor(user?.id)
        }
        postAuthorName.setOnClickListener {
            postDelegate.viewPostAuthor(user?.id)
        }
    }

    // Toggles the like flag locally. For example, is_like "1" with fav_count "5" becomes "0" and
    // "4", and the button is unchecked. A null count is treated as 0, and a non-numeric count
    // makes toInt throw.
    private fun performLikeAction(post: NewPost?) {
        val postId = post?.id
        var isLiked = false
        if (post?.is_like != "0") {
            post?.is_like = "0"
            post?.fav_count = (((post?.fav_count)?.toInt() ?: 0) - 1).toString()
            postLikesCount.text = post?.fav_count!!
            postLikeBtn.setChecked(false)
        } else {
            // post is non-null here, because this branch is reached only when post?.is_like equals
            // "0".
            post.is_like = "1"
            post.fav_count = (((post.fav_count)?.toInt() ?: 0) + 1).toString()
            postLikesCount.text = post.fav_count!!
            postLikeBtn.playAnimation()
            postLikeBtn.setChecked(true)
            ViewUtil.playScaleAnimation(
                heart_image_view,
                1.5f
            )
            isLiked = true
        }
        // Reports the new state after the views are updated. isLiked is true only for the like
        // branch.
        postDelegate.favClicked(postId, isLiked)
    }
}
