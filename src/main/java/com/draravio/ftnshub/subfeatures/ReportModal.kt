/*
 * Shows a transparent-styled bottom sheet with a report option and a cancel option. Both close the
 * sheet and pass the tapped view's id to the host's ModalSheetListener, which tells them apart by
 * that id. The host must implement the listener, checked in onAttach.
 */
package com.draravio.ftnshub.subfeatures

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.draravio.ftnshub.R

class ReportModal : TransparentModalBottomSheet() {
    /**
     * Set in onAttach, before the view's click handlers can fire.
     */
    private lateinit var listener: ModalSheetListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
        = inflater.inflate(R.layout.modal_report_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.modal_option_report).setOnClickListener {
            // The sheet is dismissed before the host is notified, so the host's handling runs with
            // the sheet already closing.
            dismiss()
            listener.onOptionClicked(it.id)
        }

        requireView().findViewById<TextView>(R.id.modal_cancel_report).setOnClickListener {
            dismiss()
            listener.onOptionClicked(it.id)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement ModalSheetListener.
        listener = if(context is ModalSheetListener)
            context
        else
            throw ClassCastException("$context Must implement ModalSheetListener")
    }
}
