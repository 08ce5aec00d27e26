/*
 * Bottom sheet for choosing nutritionist, trainer, both or cancel. It forwards the tapped view's
 * id to the host activity, which is resolved in onAttach.
 */
package com.draravio.ftnshub.subfeatures

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.draravio.ftnshub.R

class ExpertTypeModal : TransparentModalBottomSheet() {
    private lateinit var listener: ModalSheetListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.modal_expert_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Unlike DeleteModal, none of these handlers dismisses the sheet, including cancel, so the
        // sheet stays open unless the listener closes it.
        view.findViewById<TextView>(R.id.modal_option_nutritionist).setOnClickListener {listener.onOptionClicked(it.id)}
        view.findViewById<TextView>(R.id.modal_option_trainer).setOnClickListener {listener.onOptionClicked(it.id)}
        view.findViewById<TextView>(R.id.modal_option_both).setOnClickListener {listener.onOptionClicked(it.id)}
        view.findViewById<TextView>(R.id.modal_cancel_expert).setOnClickListener {listener.onOptionClicked(it.id)}
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set before the view is created. A host without ModalSheetListener fails on attach with
        // ClassCastException.
        listener = context as? ModalSheetListener ?: throw ClassCastException("$context Must implement ModalSheetListener")
    }
}
