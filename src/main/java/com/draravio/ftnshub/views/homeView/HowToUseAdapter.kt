/*
 * Shows a list of drawable resources as image pages, one item per entry, with the item count equal
 * to the list size.
 */
package com.draravio.ftnshub.views.homeView

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView

import com.draravio.ftnshub.R

import kotlinx.android.synthetic.main.item_how_to_use.view.*

class HowToUseAdapter(@DrawableRes private val images: List<Int>) : RecyclerView.Adapter<HowToUseAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the item view itself.
        val view: View = inflater.inflate(R.layout.item_how_to_use, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position indexes the list directly, so the list must stay in step with getItemCount.
        holder.bind(images[position])
    }

    override fun getItemCount(): Int {
        return images.size
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(@DrawableRes image: Int) {
            itemView.how_to_use_image_view.setImageResource(image)
        }
    }
}
