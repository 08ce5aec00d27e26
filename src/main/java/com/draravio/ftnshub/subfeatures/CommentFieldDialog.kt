/*
 * Shows a full-width dialog anchored to the bottom, with one text field whose text goes to an
 * OnCommentSubmitListener. Setup runs from the constructor, so a new instance only needs show().
 */
package com.draravio.ftnshub.subfeatures

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.draravio.ftnshub.R
import com.draravio.ftnshub.utils.showKeyboard

class CommentFieldDialog(context: Context, private val submitListener: OnCommentSubmitListener) : Dialog(context) {

    init {
        initCommentDialog()
    }

    private fun initCommentDialog() {
        setContentView(R.layout.layout_comment_dialog)
        // Requests the soft keyboard to be open when the dialog window gains focus.
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        makeSizeFullWidth()
        // Dismisses first, then passes the raw field text, which may be empty, to the listener.
        findViewById<ImageView>(R.id.commentSubmit).setOnClickListener {
            dismiss()
            submitListener.submitComment(findViewById<EditText>(R.id.commentField).text.toString())
        }
        findViewById<EditText>(R.id.commentField).showKeyboard()
        findViewById<TextView>(R.id.commentDialogClose).setOnClickListener { dismiss() }
    }

    private fun makeSizeFullWidth() {
        val wmlp = WindowManager.LayoutParams()
        // A transparent background lets the layout draw its own shape in place of the default
        // dialog frame.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Starts from the current attributes so that only width, height and gravity change.
        wmlp.copyFrom(window!!.attributes)
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        wmlp.gravity = Gravity.BOTTOM
        window!!.attributes = wmlp
    }
}
