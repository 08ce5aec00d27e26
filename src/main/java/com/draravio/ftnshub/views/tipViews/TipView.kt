/*
 * Binds one tip (a TipsContent) into a card that shows its text, optional expandable media,
 * keyword badges, author block, comment list and vote controls. initView is the entry point: it
 * stores the delegate, fills the simple views, then hands off to the private helpers for comments,
 * author, comment list and votes. Every user action goes out through TipActionsDelegate. Voting
 * also changes the TipsContent at once, so the icons and count update before any callback result.
 * The media toggle keeps its open or closed state in tipsContent.isExpanded rather than in the
 * view.
 */
package com.draravio.ftnshub.views.tipViews

import android.content.Context
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.Article
import com.draravio.ftnshub.data.models.DetailedTipComment
import com.draravio.ftnshub.data.models.NewUser
import com.draravio.ftnshub.data.models.TipComment
import com.draravio.ftnshub.data.models.TipsContent
import com.draravio.ftnshub.subfeatures.CommentFieldDialog
import com.draravio.ftnshub.subfeatures.OnCommentSubmitListener
import com.draravio.ftnshub.utils.ViewUtil
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.visible

import kotlinx.android.synthetic.main.view_tip.view.*

class TipView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 1
) : RelativeLayout(context, attrs, defStyleAttr) {

    // Callbacks the host supplies for every action this card and its TipCommentView children can
    // trigger; vote types are passed as the strings "1" (up) and "0" (down).
    interface TipActionsDelegate {
        fun addReport(tipId: String)
        fun voteClicked(tipId: String, voteType: String)
        fun addReply(tipId: String, parentId:String, replayContent:String)
        fun addComment(tipId: String, commentContent: String?)
        fun viewTipAuthor(authorId: String?)
        fun viewTipMedia(mediaUrl: String?, type: String?)
        fun commentVoteClicked(commentId: String)
    }

    // Set only in initView; the click handlers read it, so initView must run before the card is
    // shown.
    private lateinit var tipsDelegate: TipActionsDelegate

    // Inflates view_tip with this view as parent, so the synthetic view references below resolve
    // against the inflated children.
    init {
        inflate(context, R.layout.view_tip, this)
    }

    // Rebinds every section from tipsContent. Listeners are reassigned and the keyword and comment
    // containers are cleared, so a recycled view can be bound again without leftovers.
    fun initView(
        tipsContent: TipsContent,
        willShowAuthorInfo: Boolean,
        userCanComment: Boolean,
        currentUserId: String,
        tipsActionsDelegate: TipActionsDelegate,
        currentUserImage: String? = null
    ) {
        tipsDelegate = tipsActionsDelegate
        tip_text_content.text = tipsContent.article.content
        // Resets the media button label on every bind; the expanded styling is applied only by the
        // click handler below.
        typeLabel.text = context.getString(R.string.str_btn_media)

        // The report button is shown under the same userCanComment flag that controls the comment
        // box.
        if (userCanComment) {
            imageButton.visible()
            imageButton.setOnClickListener {
                tipsDelegate.addReport(tipsContent.article.id)
            }
        } else {
            imageButton.gone()
        }

        // Media controls appear only when mediaUrl has non-whitespace text; null, empty or blank
        // hides the whole media group.
        if (!tipsContent.article.mediaUrl.isNullOrBlank()) {
            groupMediaContent.visible()

            // Each tap flips isExpanded and changes the animation, label, text colour and
            // background together, so the button always matches the container's state.
            typeLabel.setOnClickListener {
                if (tipsContent.isExpanded.not()) {
                    tipsContent.isExpanded = true
                    ViewUtil.expandValueAnimator(tipImageContainer)

                    typeLabel.text = context.getString(R.string.str_btn_close)

                    typeLabel.setTextColor(
                        ContextCompat.getColor(
                            context, R.color.followers_dark_color
                        )
                    )

                    typeLabel.background =
                        ContextCompat.getDrawable(context, R.drawable.btn_solid_grey)

                } else {
                    tipsContent.isExpanded = false
                    ViewUtil.customTipCollapse(tipImageContainer, 400)

                    typeLabel.text = context.getString(R.string.str_btn_media)

                    typeLabel.setTextColor(ContextCompat.getColor(context, R.color.blue_meal))
                    typeLabel.background =
                        ContextCompat.getDrawable(context, R.drawable.btn_border_blue)
                }
            }

            // Every branch loads the same mediaUrl; the mediaType string only decides whether the
            // play overlay shows ("Video") or stays hidden ("Image" or any other value).
            tip_image_view.loadImageFromUrl(
                when (tipsContent.article.mediaType) {
                    "Video" -> {
                        mediaVideoPlay.visible()
                        tipsContent.article.mediaUrl
                    }

                    "Image" -> {
                        mediaVideoPlay.gone()
                        tipsContent.article.mediaUrl
                    }

                    else -> {
                        mediaVideoPlay.gone()
                        tipsContent.article.mediaUrl
                    }
                }
            )

            // Opening the media is delegated to the host together with its type string, so the
            // host can tell video from image.
            tip_image_view.setOnClickListener {
                tipsActionsDelegate.viewTipMedia(
                    tipsContent.article.mediaUrl, tipsContent.article.mediaType
                )
            }

        } else {
            groupMediaContent.gone()
        }


        //Add keywords
        keywordsContainer.removeAllViews()

        // Keywords arrive as one comma-separated string, for example "legs,cardio" gives two
        // badges; a null string gives none.
        val keywords = tipsContent.article.keywordsWords?.split(",") ?: listOf()

        for (keyword in keywords) {
            val keywordView = LayoutInflater.from(context)
                .inflate(R.layout.item_keyword_badge, keywordsContainer, false) as TextView
            keywordView.text = keyword
            keywordsContainer.addView(keywordView)
        }

        // With the comment box visible the card is flat (elevation 0); without it the card is
        // raised to 4.
        if (userCanComment) {
            tipUserCommentContainer.visible()
            materialCardViewTip.cardElevation = 0F
        } else {
            tipUserCommentContainer.gone()
            materialCardViewTip.cardElevation = 4F
        }

        // The helpers run after the shared fields are bound; handleComments receives
        // userCanComment as its flag for showing the detailed comment list.
        handleUserCommentAction(
            tipsContent.article, currentUserImage, tipsDelegate
        )
        handleAuthorContent(willShowAuthorInfo, tipsContent.user)
        handleComments(tipsContent.comments, currentUserId, tipsContent.article.id, userCanComment)
        handleVotes(tipsContent, currentUserId)
    }

    // Both the text field and the send button open the same CommentFieldDialog; the text is taken
    // only from the dialog and sent as a new comment on this article.
    private fun handleUserCommentAction(
        article: Article,
        currentUserImage: String?,
        tipsDelegate: TipActionsDelegate
    ) {

        tipCommentAuthorImage.loadImageFromUrl(currentUserImage, placeHolder = R.drawable.user_holder)

        tipCommentContent.setOnClickListener {
            CommentFieldDialog(context, object : OnCommentSubmitListener {
                override fun submitComment(message: String) {
                    tipsDelegate.addComment(article.id, message)
                }
            }).show()
        }
        submitCommentBtn.setOnClickListener {
            CommentFieldDialog(context, object : OnCommentSubmitListener {
                override fun submitComment(message: String) {
                    tipsDelegate.addComment(article.id, message)
                }
            }).show()
        }
    }

    // The two buttons mirror each other. Each ignores a tap when the user's current vote already
    // equals that button's type, so a vote is never sent twice in a row.
    private fun handleVotes(
        tipsContent: TipsContent,
        currentUserId: String,
    ) {
        // Order inside the handler: haptic tick, local toggleVote, icon swap, count refresh,
        // delegate call, then a spring bounce upward (-25).
        btn_vote_up.setOnClickListener { view ->
            if (tipsContent.votingType(currentUserId) != "1") {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)

                tipsContent.toggleVote(currentUserId, "1")
                btn_vote_up.setImageResource(R.drawable.ic_vote_up_green)
                btn_vote_down.setImageResource(R.drawable.ic_vote_down)
                votes_number.text = tipsContent.votesCount().toString()
                tipsDelegate.voteClicked(tipsContent.article.id, "1")
                ViewUtil.playSpringAnimation(view, -25F)
            }
        }

        // Same sequence as the up button with "0" and a downward bounce (25), but here the
        // delegate is called before the count text is refreshed.
        btn_vote_down.setOnClickListener { view ->
            if (tipsContent.votingType(currentUserId) != "0") {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                tipsContent.toggleVote(currentUserId, "0")
                btn_vote_down.setImageResource(R.drawable.ic_vote_down_red)
                btn_vote_up.setImageResource(R.drawable.ic_vote_up)
                tipsDelegate.voteClicked(tipsContent.article.id, "0")
                votes_number.text = tipsContent.votesCount().toString()
                ViewUtil.playSpringAnimation(view, 25F)
            }
        }

        // Icons are reset only when the tip already has votes; for an empty vote list they are
        // left as they are.
        if (tipsContent.votes.isNotEmpty()) {

            when (tipsContent.votingType(currentUserId)) {
                "0" -> btn_vote_down.setImageResource(R.drawable.ic_vote_down_red)
                "1" -> btn_vote_up.setImageResource(R.drawable.ic_vote_up_green)
                else -> {
                    btn_vote_up.setImageResource(R.drawable.ic_vote_up)
                    btn_vote_down.setImageResource(R.drawable.ic_vote_down)
                }
            }

        }

        // The count is computed once here and shared by both branches that display it.
        val currentVotesCount = tipsContent.votesCount().toString()
        val hasNonZeroTotal = tipsContent.votes.isNotEmpty() && tipsContent.votesCount() != 0

        // Example: three up votes and one down might give a non-zero total, which is shown as is.
        // A total of 0 is still shown if this user has voted (votingType is not "-1"). Otherwise
        // the "vote" prompt string is shown instead of a number.
        votes_number.text = when {
            hasNonZeroTotal -> {
                currentVotesCount
            }

            tipsContent.votingType(currentUserId) != "-1" -> {
                currentVotesCount
            }

            else -> {
                context.getString(R.string.str_vote)
            }
        }
    }

    // The count covers every comment, replies included, since comments.size is taken before any
    // filtering.
    private fun handleComments(
        comments: List<TipComment>,
        currentUserId: String,
        tipId: String,
        willShowDetailedComments: Boolean
    ) {
        comments_number.text = comments.size.toString()

        val hasCurrentUserCommented =
            comments.map { it.userId }.contains(currentUserId)

        when (hasCurrentUserCommented) {

            true -> {
                imageView7.setImageResource(R.drawable.ic_comment)
            }

            false -> {
                imageView7.setImageResource(R.drawable.ic_comment)
            }
        }

        // The nested comment views are built only when the flag is true; otherwise only the count
        // is shown.
        if (willShowDetailedComments) {
            makeDetailedCommentObject(comments, tipId)
        }
    }

    // Builds a two-level tree: top-level comments, each with its direct replies.
    private fun makeDetailedCommentObject(comments: List<TipComment>, tipId: String) {
        tipCommentsContainer.removeAllViews()

        // Parents are the comments with isReply false; a null username becomes "" in both parents
        // and replies.
        val tipComments = comments.filter { !it.isReply }

        val mappedParentComments = tipComments.map { tipComment ->
            DetailedTipComment(
                id = tipComment.id,
                userId = tipComment.userId,
                username = tipComment.username ?: "",
                articleId = tipComment.articleId,
                comment = tipComment.comment,
            )
        }

        val replaysComments = comments.filter { it.isReply }

        // Replies are matched to parents by parentId, checking every parent against every reply. A
        // reply whose parentId matches no top-level comment is not shown, and replies keep their
        // order in the input list.
        mappedParentComments.forEach { parentComment ->
            replaysComments.forEach { replayComment ->
                if (replayComment.parentId == parentComment.id) {
                    parentComment.replays.add(
                        DetailedTipComment(
                            id = replayComment.id,
                            articleId = replayComment.articleId,
                            username = replayComment.username ?: "",
                            userId = replayComment.userId,
                            comment = replayComment.comment,
                        )
                    )
                }
            }
        }

        // Each top-level comment becomes its own TipCommentView, which gets the same delegate so
        // reply and comment-vote actions reach the host.
        mappedParentComments.forEach { comment ->
            val tipCommentView = TipCommentView(context)
            tipCommentView.initView(comment, tipId, actionDelegate = tipsDelegate)
            tipCommentsContainer.addView(tipCommentView)
        }
    }

    // The image, name and description all open the author's profile through the delegate.
    private fun handleAuthorContent(willShowAuthorInfo: Boolean, user: NewUser) {
        if (willShowAuthorInfo) {
            groupAuthorViews.visible()
            coach_image_view.loadImageFromUrl(user.imageUrl ?: "", placeHolder = R.drawable.user_holder)
            coach_name.text = user.fullname

            // A null or empty subType list falls back to the trainer label; otherwise the entries
            // are joined, e.g. ["Coach", "Chef"] gives "Coach & Chef".
            coach_desc.text = if (user.subType.isNullOrEmpty()) {
                context.getString(R.string.str_trainer)
            } else {
                user.subType?.joinToString(" & ")
            }
            coach_image_view.setOnClickListener {
                tipsDelegate.viewTipAuthor(user.id)
            }

            coach_name.setOnClickListener {
                tipsDelegate.viewTipAuthor(user.id)
            }

            coach_desc.setOnClickListener {
                tipsDelegate.viewTipAuthor(user.id)
            }
        } else {
            groupAuthorViews.gone()
        }
    }

}
