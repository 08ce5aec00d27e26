/*
 * Renders one comment, with its like and reply buttons and its nested replies, from either of two
 * comment models. initView branches on the runtime type: a NewComment or null takes the first
 * branch, a PostDetailsComment takes the second, and anything else sets no text or listeners. Each
 * branch fills in the author and text and builds the reply label. It then wires the like button to
 * toggle is_like and fav_count in place on the model, redraw through updateCommentLikeStatus, and
 * notify the delegate. Reply rows are then appended as ReplyView children.
 */
package com.draravio.ftnshub.views.homeView

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.NewComment
import com.draravio.ftnshub.data.models.PostDetailsComment
import com.draravio.ftnshub.data.models.Reply
import com.draravio.ftnshub.feature.home.HomeFragment
import com.draravio.ftnshub.utils.getString
import com.draravio.ftnshub.utils.log

class CommentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 1
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Inflates the comment layout into this view itself, so the findViewById lookups below
        // search its children.
        inflate(context, R.layout.view_comment, this)
    }

    // Accepts either a home feed comment (NewComment) or a post details comment (PostDetailsComment)
    fun initView(comment: Any?, postActionsDelegate: HomeFragment.PostActionsDelegate) {
        // A null comment lands here: the author becomes empty, the reply label shows no count,
        // updateCommentLikeStatus changes nothing and no reply rows are added.
        if (comment == null || comment is NewComment) {
            findViewById<TextView>(R.id.commentAuthorName).text = (comment as NewComment?)?.user?.fullname ?: ""
            findViewById<TextView>(R.id.commentContent).text = comment?.comment

            // Here the reply count is appended whenever the list is non-null, even when it is
            // zero, unlike the details branch.
            val replyLabel = getString(R.string.str_reply_btn) + (comment?.reply?.size?.let { " $it" } ?: "")
            findViewById<TextView>(R.id.commentReplyBtn).text = replyLabel
            findViewById<TextView>(R.id.commentReplyBtn).setOnClickListener {
                log("comment is clicked")
                postActionsDelegate.commentReplyClicked(comment?.id)
            }

            updateCommentLikeStatus(comment)
            findViewById<TextView>(R.id.likePostBtn).setOnClickListener {
                log("fav is clicked")
                // True means the comment is not yet liked, so this tap likes it. The same flag is
                // passed to the delegate. A null fav_count counts as zero, for example "4" becomes
                // "5" and null becomes "1".
                val isLike = comment?.is_like == "0"
                if (isLike) {
                    comment?.is_like = "1"
                    comment?.fav_count = ((comment?.fav_count?.toInt() ?: 0) + 1).toString()
                } else {
                    comment?.is_like = "0"
                    comment?.fav_count = ((comment?.fav_count?.toInt() ?: 0) - 1).toString()
                }
                updateCommentLikeStatus(comment)
                postActionsDelegate.commentFavClicked(comment?.id, isLike)
            }
        } else if (comment == null || comment is PostDetailsComment) {
            findViewById<TextView>(R.id.commentAuthorName).text = (comment as PostDetailsComment?)?.user?.fullname
            findViewById<TextView>(R.id.commentContent).text = comment?.comment

            // The count comes from reply and is left off when that list is empty or null, while
            // the rows built below come from replies.
            val replyLabel = getString(R.string.str_reply_btn) + (comment?.reply?.size?.let { if (it != 0) " $it" else "" } ?: "")
            findViewById<TextView>(R.id.commentReplyBtn).text = replyLabel
            findViewById<TextView>(R.id.commentReplyBtn).setOnClickListener {
                log("comment is clicked")
                postActionsDelegate.commentReplyClicked(comment?.id)
            }

            // Passed as the second argument so the details branch of updateCommentLikeStatus runs;
            // that branch sets no text color.
            updateCommentLikeStatus(null, comment)
            findViewById<TextView>(R.id.likePostBtn).setOnClickListener {
                log("fav is clicked")
                // Same toggle as the home branch; toInt throws NumberFormatException if fav_count
                // holds a non-numeric string.
                val isLike = comment?.is_like == "0"
                if (isLike) {
                    comment?.is_like = "1"
                    comment?.fav_count = ((comment?.fav_count?.toInt() ?: 0) + 1).toString()
                } else {
                    comment?.is_like = "0"
                    comment?.fav_count = ((comment?.fav_count?.toInt() ?: 0) - 1).toString()
                }
                updateCommentLikeStatus(null, comment)
                postActionsDelegate.commentFavClicked(comment?.id, isLike)
            }
        }

        if (comment is NewComment) {
            makeReplies(comment.reply)
        } else if (comment is PostDetailsComment) {
            makeReplies(comment.replies)
        }
    }

    /**
     * Redraws the like button from whichever argument is non-null, checking the home comment
     * first, and returns true when the comment is shown as not liked. When is_like is "0", the
     * like label shows the count only if it is neither null nor "0", so "0" gives a bare label and
     * "3" gives the label plus " 3". Any other is_like value shows the unlike label with the count
     * whenever it is non-null, even "0". Only the home branch changes the text color, and with
     * both arguments null nothing changes and false is returned.
     */
    private fun updateCommentLikeStatus(
        homePostComment: NewComment? = null,
        detailsPostComment: PostDetailsComment? = null
    ): Boolean {
        return when {
            homePostComment != null -> {
                when (homePostComment.is_like) {
                    "0" -> {
                        findViewById<TextView>(R.id.likePostBtn).setTextColor(ContextCompat.getColor(context, R.color.blue_meal))
                        findViewById<TextView>(R.id.likePostBtn).text = getString(R.string.str_like_btn) +
                                (if (homePostComment.fav_count != null && homePostComment.fav_count != "0") " ${homePostComment.fav_count}" else "")
                        true
                    }
                    else -> {
                        findViewById<TextView>(R.id.likePostBtn).setTextColor(ContextCompat.getColor(context, R.color.red))
                        findViewById<TextView>(R.id.likePostBtn).text = getString(R.string.str_unlike_btn) +
                                (if (homePostComment.fav_count != null) " ${homePostComment.fav_count}" else "")
                        false
                    }
                }
            }
            detailsPostComment != null -> {
                when (detailsPostComment.is_like) {
                    "0" -> {
                        findViewById<TextView>(R.id.likePostBtn).text = getString(R.string.str_like_btn) +
                                (if (detailsPostComment.fav_count != null && detailsPostComment.fav_count != "0") " ${detailsPostComment.fav_count}" else "")
                        true
                    }
                    else -> {
                        findViewById<TextView>(R.id.likePostBtn).text = getString(R.string.str_unlike_btn) +
                                (if (detailsPostComment.fav_count != null) " ${detailsPostComment.fav_count}" else "")
                        false
                    }
                }
            }
            else -> false
        }
    }

    /**
     * Adds one ReplyView per reply to replaysContainer in list order; a null list adds nothing,
     * and existing children are not removed first.
     */
    private fun makeReplies(replies: List<Reply>?) {
        replies?.let {
            for (reply in it) {
                val replyView = ReplyView(context)
                replyView.initView(reply)
                findViewById<LinearLayout>(R.id.replaysContainer).addView(replyView)
            }
        }
    }
}
