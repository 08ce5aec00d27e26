/*
 * Displays a fixed list of tips. Each row is a TipView initialised with its tip, the author-info
 * flag, the current user's id and the action delegate. Tapping a row opens the tip's details
 * through UiManager. updateTipView lets a caller rebind a single row by the tip's article id, for
 * example after a failed vote.
 */
package com.draravio.ftnshub.feature.expert.expertDetails.tips

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.TipsContent
import com.draravio.ftnshub.utils.UiManager
import com.draravio.ftnshub.views.tipViews.TipView

class TipsRecyclerAdapter(
    private val tips: List<TipsContent>,
    private val tipActionsDelegate: TipView.TipActionsDelegate,
    private val willShowAuthorInfo: Boolean,
    private val currentUserId: String
) : RecyclerView.Adapter<TipsRecyclerAdapter.TipViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TipViewHolder {
        // Inflated without attaching to the parent. RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_expert_details_tip,
            parent,
            false
        )
        return TipViewHolder(view)
    }

    override fun getItemCount() = tips.size

    fun updateTipView(tipId: String) {
        // Maps the tips to article ids and takes the first match. For ids [a, b, c] and "b", row 1
        // is rebound. indexOf gives -1 when no id matches.
        notifyItemChanged(tips.map { it.article.id }.indexOf(tipId))
    }

    override fun onBindViewHolder(holder: TipViewHolder, position: Int) {
        holder.bindViews(tips[position])
    }

    inner class TipViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The root view of item_expert_details_tip must be a TipView, or the cast throws.
         */
        fun bindViews(tipsContent: TipsContent) {
            (itemView as TipView).initView(
                tipsContent,
                willShowAuthorInfo,
                false,
                currentUserId,
                tipActionsDelegate
            )
            // Set again on each bind, so a recycled row opens the tip it currently shows.
            itemView.setOnClickListener {
                UiManager.openTipDetailsScreen(itemView.context, tipsContent)
            }
        }

    }
}
