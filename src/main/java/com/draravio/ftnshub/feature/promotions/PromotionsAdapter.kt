/*
 * Lists a promo code's users, with each row showing an image, full name and discount percentage. A
 * row tap is reported to the ClickListener with that user's id. The list is fixed at construction
 * because the adapter has no update method.
 */
package com.draravio.ftnshub.feature.promotions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.PromoCodesUser
import com.draravio.ftnshub.utils.loadImageFromUrl

import kotlinx.android.synthetic.main.item_promotions.view.*

class PromotionsAdapter(
    private val list: List<PromoCodesUser> = arrayListOf(),
    private val listener: ClickListener
) : RecyclerView.Adapter<PromotionsAdapter.ViewHolder>() {

    interface ClickListener {
        fun openExpertDetails(expertId: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_promotions, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position], listener)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(user: PromoCodesUser, listener: ClickListener) {
            itemView.promotions_expert_image.loadImageFromUrl(user.imageUrl)
            itemView.promotions_expert_name.text = user.fullName
            // A null promoCodeDetails or percentage shows as "null% OFF", and a percentage of 20
            // shows "20% OFF".
            itemView.promotions_discount_value.text =
                "${user.promoCodeDetails?.percentage}% OFF"

            // Each bind sets the listener again, replacing the one left by the row's previous
            // user. A null id throws only when the row is tapped.
            itemView.setOnClickListener {
                listener.openExpertDetails(user.id!!)
            }
        }
    }

}
