/*
 * Shows a list of nutrition facts, where each item has a description and serving text above a
 * container that holds one inflated row per detail entry. addFacts swaps in the whole backing list
 * and redraws everything, onBindViewHolder hands the entry at each position to its holder, and the
 * holder rebuilds that item's rows from scratch on every bind.
 */
package com.draravio.ftnshub.feature.program.nutrition

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.NutritionFactEntries
import kotlinx.android.synthetic.main.item_nutrition_fact.view.*
import kotlinx.android.synthetic.main.layout_nutrition_fact_row.view.*

class FactsRecyclerAdapter(
    private val factsList: MutableList<NutritionFactEntries> = mutableListOf()
) : RecyclerView.Adapter<FactsRecyclerAdapter.FactViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FactViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_nutrition_fact, parent, false)
        return FactViewHolder(view)
    }

    // Replaces rather than appends: the list is cleared first, so passing the same list twice
    // still leaves one copy, and notifyDataSetChanged redraws every item.
    fun addFacts(newList: List<NutritionFactEntries>) {
        factsList.clear()
        factsList.addAll(newList)
        notifyDataSetChanged()
    }

    override fun getItemCount() = factsList.size

    override fun onBindViewHolder(holder: FactViewHolder, position: Int) {
        holder.onBind(factsList[position])
    }

    inner class FactViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun onBind(fact: NutritionFactEntries) {
            itemView.factDesc.text = fact.desc
            itemView.factServings.text = fact.serving

            // A recycled holder still carries rows from the fact it showed before, so they are
            // removed here; without this, rows would pile up on each rebind.
            itemView.factItemsContainer.removeAllViews()

            // When details is null the container stays empty and only the description and serving
            // are shown.
            fact.details?.forEach { details ->
                val factRow =
                    LayoutInflater.from(itemView.context).inflate(
                        R.layout.layout_nutrition_fact_row,
                        itemView.factItemsContainer,
                        false
                    )
                factRow.factTitle.text = details.nutrDesc
                factRow.factValue.text = details.nutrValue
                // The row was inflated with attachToRoot false so it takes the container's layout
                // params, and it is attached here once its texts are set.
                itemView.factItemsContainer.addView(factRow)
            }
        }
    }
}
