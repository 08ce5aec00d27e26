/*
 * Adapts a list of tips for a RecyclerView, with one title row at position 0 followed by one body
 * row per tip. Positions map to tips by subtracting one, and getItemViewType picks the row type by
 * position. Body rows inflate item_expert_details_tip, whose root is cast to TipView and given the
 * tip, the author-info flag, the current user id and the actions delegate. The title row binds no
 * data.
 */
package com.draravio.ftnshub.feature.tips

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.TipsContent
import com.draravio.ftnshub.utils.UiManager
import com.draravio.ftnshub.views.tipViews.TipView

class TipsAdapter (
    private val tips: List<TipsContent>,
    private val tipActionsDelegate: TipView.TipActionsDelegate,
    private val willShowAuthorInfo: Boolean,
    private val currentUserId: String
): Adapter<ViewHolder>() {

    companion object {
        /**
         * The two values only need to differ from each other; any other view type makes
         * onCreateViewHolder throw.
         */
        const val TYPE_BODY = 21
        const val TYPE_TITLE = 34
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_BODY -> BodyViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_expert_details_tip, parent, false)
            )
            TYPE_TITLE -> TitleViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_title, parent, false)
            )
            else -> {
                throw IllegalArgumentException("Invalid view type")
            }
        }
    }

    // One extra row for the title at position 0
    override fun getItemCount(): Int {
        return tips.size + 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // Body rows are offset by the title: position 3 binds tips[2]. Title rows need no
            // binding.
            TYPE_BODY -> (holder as BodyViewHolder).bind(tips[position - 1])
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With an empty list, the count is 1 and only the title row shows.
        return if (position == 0) TYPE_TITLE else TYPE_BODY
    }

    class TitleViewHolder(val view: View): ViewHolder(view)

    inner class BodyViewHolder(val view: View): ViewHolder(view) {
        fun bind(tipsContent: TipsContent) {
            (itemView as TipView).initView(tipsContent, willShowAuthorInfo, false, currentUserId, tipActionsDelegate)
            // The listener is set again on every bind, so a recycled holder opens the tip it
            // currently shows.
            itemView.setOnClickListener {
                UiManager.openTipDetailsScreen(itemView.context, tipsContent)
            }
        }
    }
}
