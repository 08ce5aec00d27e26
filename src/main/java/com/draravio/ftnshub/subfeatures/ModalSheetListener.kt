/*
 * A callback through which modal sheets report the view id of the tapped option.
 */
package com.draravio.ftnshub.subfeatures

interface ModalSheetListener {
    fun onOptionClicked(id: Int)
}
