/*
 * Binds a list of Expert items to item_expert rows, each drawn by casting the row view to
 * ExpertView and handing it the expert and its posts. updateList replaces the contents and
 * addToList appends, and both redraw everything with notifyDataSetChanged.
 */
package com.draravio.ftnshub.feature.expert

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.Expert
import com.draravio.ftnshub.views.ExpertView

/**
 * The given list is held and changed in place by updateList and addToList.
 */
class ExpertPrimaryAdapter(private val experts: MutableList<Expert> = mutableListOf()) : RecyclerView.Adapter<ExpertPrimaryAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_expert, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = experts.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(experts[position])
    }

    fun updateList(newList: List<Expert>) {
        experts.clear()
        experts.addAll(newList)
        notifyDataSetChanged()
    }

    fun addToList(newList: List<Expert>) {
        experts.addAll(newList)
        notifyDataSetChanged()
    }


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Requires the root view of item_expert to be an ExpertView, or the cast fails.
         */
        fun bind(expert: Expert) {
            (view as ExpertView).initView(expert, expert.posts)
        }
    }
}
