/*
 * Renders one comment from a DetailedTipComment, with its replies as nested instances of the same
 * view. The layout is inflated on construction, so initView must be called afterwards to fill in
 * the author and text and to wire the reply button. Tapping reply opens a CommentFieldDialog, and
 * submitted text goes to the delegate's addReply with the tip id and this comment's id as parent.
 */
package com.draravio.ftnshub.views.tipViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.DetailedTipComment
import com.draravio.ftnshub.subfeatures.CommentFieldDialog
import com.draravio.ftnshub.subfeatures.OnCommentSubmitListener

class TipCommentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 1
) : ConstraintLayout(context,attrs,defStyleAttr)
{
    init {
        inflate(context, R.layout.view_tip_comment,this)
    }

    fun initView(tipComment: DetailedTipComment, tipId: String,parentId:String = "",actionDelegate: TipView.TipActionsDelegate) {
        val commentAuthorName : TextView = findViewById(R.id.commentAuthorName)
        commentAuthorName.text = tipComment.username
        val commentContent : TextView = findViewById(R.id.commentContent)
        commentContent.text = tipComment.comment
        val commentReplyBtn : TextView = findViewById(R.id.commentReplyBtn)
        commentReplyBtn.setOnClickListener(object :OnClickListener{
            override fun onClick(view: View) {
                // Uses this comment's own id as the parent, so replying to a nested reply attaches
                // the new reply to that reply, not to the top-level comment.
                openReplyView(tipId,tipComment.id,actionDelegate)
            }

        })
        showReplies(tipComment.replays,tipId,actionDelegate)
    }

    private fun showReplies(tipComment: List<DetailedTipComment>, tipId: String, actionDelegate: TipView.TipActionsDelegate) {
        tipComment.forEach {
            // Each child runs initView and thus showReplies again, so the tree goes as deep as the
            // replies are nested; an empty list adds no views.
            val tipCommentView = TipCommentView(context)
            tipCommentView.initView(it,tipId,it.id,actionDelegate)
            val container: LinearLayout = findViewById(R.id.replaysContainer)
            container.addView(tipCommentView)
        }
    }

    private fun openReplyView(tipId: String,parentId: String, actionDelegate: TipView.TipActionsDelegate) {
        val listener = object : OnCommentSubmitListener {
            override fun submitComment(message: String) {
                actionDelegate.addReply(tipId,parentId,message)
            }
        }
        val fieldDialog = CommentFieldDialog(context,listener)
        fieldDialog.show()
    }

}
