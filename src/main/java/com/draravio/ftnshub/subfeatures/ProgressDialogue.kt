package com.draravio.ftnshub.subfeatures

import android.app.ProgressDialog
import android.content.Context

/**
 * An indeterminate, not cancelable dialog with the given message; the caller shows and dismisses it.
 */
fun Context.getProgressDialogue(message: String) = ProgressDialog(this).apply {
    setTitle("")
    setMessage(message)
    isIndeterminate = true
    setCancelable(false)
}

@JvmName("progressDialogueFor")
fun getProgressDialogue(context: Context, message: String) = context.getProgressDialogue(message)
