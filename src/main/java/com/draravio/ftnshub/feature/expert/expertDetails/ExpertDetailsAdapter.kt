/*
 * Shows an expert's posts as a grid of image tiles and opens a post's details when a tile is
 * tapped. The adapter takes a list of timeline posts that may be null, and each ViewHolder picks
 * an image URL and sets the play-icon overlay from the post's type. Type "2" shows the thumbnail
 * with the overlay, and every other type shows the media URL without it. A tap starts
 * PostDetailsActivity with the post id under "POST_INFO".
 */
package com.draravio.ftnshub.feature.expert.expertDetails

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.TimelineData
import com.draravio.ftnshub.feature.home.postDetails.PostDetailsActivity
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.visible

class ExpertDetailsAdapter(private val posts: List<TimelineData>? = emptyList()) :
    RecyclerView.Adapter<ExpertDetailsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpertDetailsAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_image_holder_grid,
                    parent,
                    false
                )
        )
    }

    /**
     * A null list counts as empty, so RecyclerView never asks to bind a position when posts is
     * null.
     */
    override fun getItemCount() = if (posts != null) posts.size else 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The non-null assertion holds because getItemCount returns 0 for a null list, so this is
        // never reached then.
        holder.bind(posts!![position])
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(post: TimelineData) {
            val imagePreview = view.findViewById<ImageView>(R.id.expert_details_grid_image_holder)
            // Declared without a value so that each branch of the when below assigns it exactly
            // once, as Kotlin requires for a val.
            val uri: String?

            post.type.let {
                // For example, type "2" gives the thumbnail with the overlay visible, while "1" or
                // an unknown type such as "3" gives mediaUrl with the overlay gone. The overlay is
                // hidden explicitly because a recycled holder may still show it from an earlier
                // video post.
                when (it) {
                    "1" -> {
                        gone(view.findViewById(R.id.picVideoPlay))
                        uri = post.mediaUrl
                    }
                    "2" -> {
                        // show the play overlay and preview the thumbnail
                        visible(view.findViewById(R.id.picVideoPlay))
                        uri = post.thumbnail
                    }
                    else -> {
                        gone(view.findViewById(R.id.picVideoPlay))
                        uri = post.mediaUrl
                    }
                }
            }
            // The callback passed here also hides the play overlay.
            imagePreview.loadImageFromUrl(uri, action = {
                gone(view.findViewById(R.id.picVideoPlay))
            })
            // The listener captures this post, so a rebound holder gets a new listener for its new
            // post.
            view.findViewById<ImageView>(R.id.expert_details_grid_image_holder)
                .setOnClickListener {
                    // go to postDetails Page
                    val intent = Intent(itemView.context, PostDetailsActivity::class.java)
                    intent.putExtra("POST_INFO", post.id!!)
                    itemView.context.startActivity(intent)
                }
        }
    }
}
