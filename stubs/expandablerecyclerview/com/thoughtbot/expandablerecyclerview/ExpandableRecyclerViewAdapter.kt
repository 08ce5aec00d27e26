// Stand-in for expandablerecyclerview's ExpandableRecyclerViewAdapter (com.thoughtbot:expandablerecyclerview): groups and their open children as one flat list.
package com.thoughtbot.expandablerecyclerview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

abstract class ExpandableRecyclerViewAdapter<GVH : GroupViewHolder, CVH : ChildViewHolder>(
    private val groups: List<ExpandableGroup<*>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The expanded groups live only in this set, and nothing here saves or restores it, so they
     * are lost when the adapter is recreated. The library's adapter has onSaveInstanceState and
     * onRestoreInstanceState to keep them.
     */
    private val expanded = mutableSetOf<Int>()
    private var listener: GroupExpandCollapseListener? = null

    abstract fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): GVH
    abstract fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): CVH
    abstract fun onBindChildViewHolder(holder: CVH?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int)
    abstract fun onBindGroupViewHolder(holder: GVH?, flatPosition: Int, group: ExpandableGroup<*>?)

    fun setOnGroupExpandCollapseListener(listener: GroupExpandCollapseListener) {
        this.listener = listener
    }

    override fun getItemCount() = groups.indices.sumOf { 1 + childCount(it) }

    override fun getItemViewType(position: Int) = if (locate(position).second < 0) GROUP else CHILD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == GROUP) onCreateGroupViewHolder(parent, viewType).also { it.onGroupClick = ::toggle }
        else onCreateChildViewHolder(parent, viewType)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (group, child) = locate(position)
        if (child < 0) onBindGroupViewHolder(holder as GVH, position, groups[group])
        else onBindChildViewHolder(holder as CVH, position, groups[group], child)
    }

    private fun childCount(group: Int) = if (group in expanded) groups[group].items.size else 0

    /** The group index and the child index (-1 for the group's own row) at a flat position. */
    private fun locate(position: Int): Pair<Int, Int> {
        var start = 0
        for (group in groups.indices) {
            val end = start + childCount(group)
            if (position <= end) return group to position - start - 1
            start = end + 1
        }
        throw IndexOutOfBoundsException("position $position of $itemCount")
    }

    private fun toggle(position: Int) {
        val group = locate(position).first
        val size = groups[group].items.size
        if (expanded.remove(group)) {
            notifyItemRangeRemoved(position + 1, size)
            listener?.onGroupCollapsed(groups[group])
        } else {
            expanded.add(group)
            notifyItemRangeInserted(position + 1, size)
            listener?.onGroupExpanded(groups[group])
        }
    }

    private companion object {
        const val CHILD = 1
        const val GROUP = 2
    }
}
