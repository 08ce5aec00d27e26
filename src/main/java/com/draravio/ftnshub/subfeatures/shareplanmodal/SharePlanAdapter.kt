/*
 * Shows a list of premium users in a RecyclerView with a single selected row. updateList replaces
 * the contents. Tapping a row sends its booking id to the listener, stores that position as the
 * selection and redraws every row. onBindViewHolder then gives the highlight background only to
 * the selected position.
 */
package com.draravio.ftnshub.subfeatures.shareplanmodal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.PremiumUser
import com.draravio.ftnshub.utils.loadImageFromUrl

import de.hdodenhof.circleimageview.CircleImageView

class SharePlanAdapter(private val listener: ClickListener) : RecyclerView.Adapter<SharePlanAdapter.ViewHolder>() {

    private val users = mutableListOf<PremiumUser>()
    /**
     * -1 means no selection; updateList does not reset it, so the stored position carries over to
     * the new list.
     */
    private var selectedUserIndex = -1

    interface ClickListener {
        fun onClick(bookingId: String)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(user: PremiumUser) {
            itemView.findViewById<TextView>(R.id.paid_user_name).text = user.fullName
            itemView.findViewById<CircleImageView>(R.id.paid_user_image).run {
                loadImageFromUrl(
                        user.imageUrl,
                        placeHolder = R.drawable.expert_placeholder
                )
            }

            itemView.findViewById<ConstraintLayout>(R.id.paid_user_container).setOnClickListener {
                listener.onClick(user.bookingId!!)
                // adapterPosition is the row's current position, read at tap time rather than when
                // bind ran.
                selectedUserIndex = adapterPosition
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_paid_user, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = users.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = users[position]
        holder.bind(user)
        if (selectedUserIndex == position) {
            holder.itemView.setBackgroundResource(R.drawable.selected_premium_user_bg)
        }
        else {
            // Resource 0 removes the background, because a recycled holder may still carry the
            // highlight from another position.
            holder.itemView.setBackgroundResource(0)
        }
    }

    /**
     * The caller's list is copied into the adapter's own list, and every row is redrawn.
     */
    fun updateList(newList: List<PremiumUser>) {
        users.clear()
        users.addAll(newList)
        notifyDataSetChanged()
    }
}
