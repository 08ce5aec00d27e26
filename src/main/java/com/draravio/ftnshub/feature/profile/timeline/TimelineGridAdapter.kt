/*
 * Binds timeline posts to grid cells: each cell loads one image, shows a play overlay for videos
 * and opens the post's details screen when tapped. The list may be null, which counts as zero
 * items.
 */
package com.draravio.ftnshub.feature.profile.timeline

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.TimelineData
import com.draravio.ftnshub.feature.home.postDetails.PostDetailsActivity
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.visible
import kotlinx.android.synthetic.main.item_image_holder_grid.view.*

class TimelineGridAdapter(private val posts: List<TimelineData>? = listOf()) :
    RecyclerView.Adapter<TimelineGridAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_image_holder_grid, parent, false)
        )
    }

    // A null list gives 0, so onBindViewHolder is never called while posts is null, and its !!
    // holds.
    override fun getItemCount() = posts?.count() ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(posts!![position])
    }


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {


        fun bind(post: TimelineData) {
            val postImage =
                view.expert_details_grid_image_holder
            // Type "2" is a video: show the play overlay and load its thumbnail
            val imagePath: String? = when (post.type) {
                "1" -> {
                    view.picVideoPlay.gone()
                    post.mediaUrl
                }
                "2" -> {
                    view.picVideoPlay.visible()
                    post.thumbnail
                }
                else -> {
                    // Unknown types, for example "3" or null, are handled like "1": full media URL
                    // and no overlay.
                    view.picVideoPlay.gone()
                    post.mediaUrl
                }
            }

            // Whenever loadImageFromUrl invokes the passed lambda, the play overlay is hidden,
            // even in a video cell.
            postImage.loadImageFromUrl(imagePath, { view.picVideoPlay.gone() })

            postImage.setOnClickListener {
                val intent = Intent(itemView.context, PostDetailsActivity::class.java)
                // The id is read at tap time and must be non-null, or the tap throws; it is passed
                // under the "POST_INFO" key.
                intent.putExtra("POST_INFO", post.id!!)
                itemView.context.startActivity(intent)
            }
        }


    }
}
