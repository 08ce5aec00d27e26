/*
 * A RecyclerView adapter that shows a fixed list of top experts, one row per TopExpert, with the
 * name and a circular image loaded from the expert's image URL. onBindViewHolder hands the item at
 * each position to the holder's bind, which fills the row and sets a click listener. A tap starts
 * ExpertDetailsActivity with an ExpertBundle carrying only the expert id under the "EXPERT_BUNDLE"
 * extra.
 */
package com.draravio.ftnshub.views.homeView

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.ExpertBundle
import com.draravio.ftnshub.data.models.TopExpert
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsActivity
import com.draravio.ftnshub.utils.loadImageFromUrl
import de.hdodenhof.circleimageview.CircleImageView

class HomeExpertsAdapter(private val experts: List<TopExpert>) :
    RecyclerView.Adapter<HomeExpertsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with attachToRoot false because RecyclerView adds the row to the parent itself.
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_top_experts, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(experts[position])
    }

    override fun getItemCount(): Int = experts.size

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(expert: TopExpert) {
            itemView.findViewById<TextView>(R.id.text_view_top_expert_name).text = expert.fullname
            itemView.findViewById<CircleImageView>(R.id.image_view_top_expert)
                .loadImageFromUrl(expert.image,placeHolder = R.drawable.user_place_holder)

            itemView.setOnClickListener {
                itemView.context.startActivity(
                    Intent(
                        itemView.context,
                        ExpertDetailsActivity::class.java
                    ).apply {
                        // The id is checked with !! when the row is tapped, not when it is bound,
                        // so an expert with a null id throws NullPointerException at the click.
                        putExtra(
                            "EXPERT_BUNDLE",
                            ExpertBundle(
                                id = expert.id!!
                            )
                        )
                    }
                )
            }
        }
    }
}
