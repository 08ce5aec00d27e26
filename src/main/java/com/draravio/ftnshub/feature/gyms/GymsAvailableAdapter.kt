/*
 * Lists gyms in a RecyclerView, one card per GymWithBranchesModel showing its name and image.
 * RecyclerView inflates item_home_gym through onCreateViewHolder, then onBindViewHolder hands the
 * model at that position to GymsViewHolder.onBind. Tapping a card opens GymDetailsActivity with
 * the whole model as an extra, animated as a shared-element transition from the card.
 */
package com.draravio.ftnshub.feature.gyms

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.GymWithBranchesModel
import com.draravio.ftnshub.feature.gyms.details.GymDetailsActivity
import com.draravio.ftnshub.utils.loadImageFromUrl
import kotlinx.android.synthetic.main.item_home_gym.view.*

class GymsAvailableAdapter(private val gyms: List<GymWithBranchesModel>): RecyclerView.Adapter<GymsAvailableAdapter.GymsViewHolder>() {

    inner class GymsViewHolder(val view: View): RecyclerView.ViewHolder(view) {

        fun onBind(gymInfo: GymWithBranchesModel) {

            itemView.gymName.text = gymInfo.gymInfo.name
            itemView.gymImage.loadImageFromUrl(gymInfo.gymInfo.media_url)

            // The listener is set again on every bind, so a recycled view's old listener is
            // replaced and it always captures the model now shown.
            itemView.setOnClickListener( object: View.OnClickListener {
                override fun onClick(view: View?) {
                    // The context must be an Activity, or this cast throws.
                    val animation = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        itemView.context as Activity,
                        itemView.gymCard,
                        "gymCard"
                    )

                    val mIntent = Intent(itemView.context, GymDetailsActivity::class.java)
                    // The model itself is the extra, so it must be a type that putExtra accepts.
                    mIntent.putExtra(GymDetailsActivity.GYM_DISPLAYED_KEY, gymInfo)
                     itemView.context.startActivity(mIntent, animation.toBundle())
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GymsAvailableAdapter.GymsViewHolder {
        return GymsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_gym, parent, false))
    }

    override fun getItemCount(): Int {
        return gyms.size
    }

    override fun onBindViewHolder(holder: GymsViewHolder, position: Int) {
        holder.onBind(gyms[position])
    }


}
