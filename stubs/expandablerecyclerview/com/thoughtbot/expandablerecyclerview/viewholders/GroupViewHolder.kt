// Stand-in for expandablerecyclerview's GroupViewHolder (com.thoughtbot:expandablerecyclerview): a click on the row toggles its group.
package com.thoughtbot.expandablerecyclerview.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    internal var onGroupClick: ((Int) -> Unit)? = null

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (adapterPosition != RecyclerView.NO_POSITION) onGroupClick?.invoke(adapterPosition)
    }
}
