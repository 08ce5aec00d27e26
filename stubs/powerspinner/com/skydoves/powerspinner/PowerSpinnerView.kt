// Stand-in for PowerSpinner's PowerSpinnerView (com.github.skydoves:powerspinner): a text view that picks an item from a list dialog.
package com.skydoves.powerspinner

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner

class PowerSpinnerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    /**
     * Unused in this stub, while the real view ties its popup to this owner's lifecycle.
     */
    var lifecycleOwner: LifecycleOwner? = null
    private var items: List<Any?> = emptyList()
    private var onSelected: ((Int, Any?) -> Unit)? = null

    init {
        setOnClickListener {
            // Items show in an alert dialog here, not in the real view's dropdown popup.
            if (items.isNotEmpty()) AlertDialog.Builder(context)
                .setItems(items.map { it.toString() }.toTypedArray()) { _, index -> select(index) }
                .show()
        }
    }

    fun setItems(itemList: List<Any?>) {
        items = itemList.toList()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> setOnSpinnerItemSelectedListener(block: (position: Int, item: T) -> Unit) {
        onSelected = { position, item -> block(position, item as T) }
    }

    fun clearSelectedItem() {
        text = ""
    }

    private fun select(index: Int) {
        text = items[index].toString()
        onSelected?.invoke(index, items[index])
    }
}
