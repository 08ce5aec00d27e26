/*
 * Shows a set of gender options from a layout and reports which one was tapped to the hosting
 * context. onAttach takes that context as the ModalSheetListener, and onViewCreated wires each
 * option so that a tap sends the tapped view's id. The host tells the options apart by that id.
 */
package com.draravio.ftnshub.subfeatures

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.draravio.ftnshub.R

class GenderModal: TransparentModalBottomSheet() {

    /**
     * This is set in onAttach, which the fragment lifecycle runs before onViewCreated, so the
     * click handlers find it initialized.
     */
    private lateinit var listener: ModalSheetListener

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.modal_gender_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<TextView>(R.id.modal_option_male).setOnClickListener {
            listener.onOptionClicked(it.id)
        }
        this.view!!.findViewById<TextView>(R.id.modal_option_female).setOnClickListener {
            listener.onOptionClicked(it.id)
        }
        // Cancel is reported like any other option and does not dismiss this sheet here, so
        // closing it is left to the listener.
        this.view!!.findViewById<TextView>(R.id.modal_cancel_gender).setOnClickListener {
            listener.onOptionClicked(it.id)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface fails here with ClassCastException rather
        // than on its first click.
        listener = (context as? ModalSheetListener) ?:
            throw ClassCastException("$context Must implement ModalSheetListener")
    }
}
