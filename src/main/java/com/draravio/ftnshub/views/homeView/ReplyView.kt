/*
 * Shows one reply by reusing the comment layout, filling the author name and text and hiding the
 * reply and like buttons.
 */
package com.draravio.ftnshub.views.homeView

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.Reply
import com.draravio.ftnshub.utils.gone
import kotlinx.android.synthetic.main.view_comment.view.*

class ReplyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,defStyleAttr:Int =1
) : ConstraintLayout(context, attrs,defStyleAttr) {
    init {
        inflate(context, R.layout.view_comment, this)
    }
    fun initView(reply: Reply?){
        // A missing user or name shows an empty string rather than null.
        commentAuthorName.text = reply?.user?.fullname?:""
        commentContent.text = reply?.comment
        commentReplyBtn.gone()
        likePostBtn.gone()
    }
}
