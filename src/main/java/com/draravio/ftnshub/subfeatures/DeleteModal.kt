/*
 * Bottom sheet with edit, delete and cancel options. Each tap closes the sheet and reports the
 * tapped view's id, and the host decides what that id means. The host is resolved in onAttach, so
 * any activity showing this sheet must implement ModalSheetListener.
 */
package com.draravio.ftnshub.subfeatures

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.draravio.ftnshub.R

class DeleteModal : TransparentModalBottomSheet() {
    private lateinit var listener: ModalSheetListener

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.modal_post_options_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Dismissing before the callback removes the sheet before the host reacts to the choice.
        view.findViewById<TextView>(R.id.modalDeleteOption).setOnClickListener {
            dismiss()
            listener.onOptionClicked(it.id)
        }
        view.findViewById<TextView>(R.id.modal_cancel_post).setOnClickListener {
            dismiss()
            listener.onOptionClicked(it.id)
        }
        view.findViewById<TextView>(R.id.modalEditOption).setOnClickListener {
            dismiss()
            listener.onOptionClicked(it.id)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before the view exists, so the lateinit listener is set before any click.
        // A host that does not implement the interface fails here with ClassCastException.
        listener = context as? ModalSheetListener
                ?: throw ClassCastException("$context Must implement ModalSheetListener")
    }
}
