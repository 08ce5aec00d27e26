/*
 * A callback that hands the text of a submitted comment to whatever implements it.
 */
package com.draravio.ftnshub.subfeatures

interface OnCommentSubmitListener {
    fun submitComment(message: String)
}
