/*
 * Shows picture and video upload choices from a layout and sends the tapped choice's view id to
 * the hosting context. onAttach requires that context to be a ModalSheetListener. Because onAttach
 * runs before onViewCreated, the listener is set before any click handler is wired.
 */
package com.draravio.ftnshub.subfeatures

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.draravio.ftnshub.R

class MediaUploadModal: TransparentModalBottomSheet() {

    private lateinit var listener: ModalSheetListener

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.modal_chat_media_upload, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<TextView>(R.id.modal_option_picture).setOnClickListener {
            listener.onOptionClicked(it.id)
        }
        this.view!!.findViewById<TextView>(R.id.modal_option_video).setOnClickListener {
            listener.onOptionClicked(it.id)
        }
        // Unlike the two options, cancel closes the sheet itself and sends nothing to the
        // listener.
        this.view!!.findViewById<TextView>(R.id.modal_cancel_media_upload).setOnClickListener {
            dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement ModalSheetListener fails here with ClassCastException.
        listener = (context as? ModalSheetListener) ?:
            throw ClassCastException("$context Must implement ModalSheetListener")
    }

}
