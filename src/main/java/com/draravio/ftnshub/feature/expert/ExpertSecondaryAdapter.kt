/*
 * Shows a list of posts as image tiles from item_image_holder, choosing the image URL and whether
 * the play icon shows from the post type. Tapping a tile opens MediaViewingActivity with the post
 * type and its mediaUrl.
 */
package com.draravio.ftnshub.feature.expert

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.Post
import com.draravio.ftnshub.feature.home.viewMedia.MediaViewingActivity
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.visible

class ExpertSecondaryAdapter(private val posts: List<Post>? = emptyList()) :
    RecyclerView.Adapter<ExpertSecondaryAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_image_holder, parent, false)
        return ViewHolder(view)
    }

    /**
     * A null posts list counts as empty, so onBindViewHolder never runs and its !! is not reached.
     */
    override fun getItemCount() = posts?.size ?:0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(posts!![position])
    }


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(post: Post) {
            val imageHolder = view.findViewById<ImageView>(R.id.expert_image_holder)
            // "1" is an image post, "2" a video post shown by its thumbnail
            val url:String? = when(post.type){
                "1" ->{
                    view.findViewById<ImageView>(R.id.picVideoPlay).gone()
                    post.mediaUrl
                }
                "2" ->{
                    val playIcon = view.findViewById<ImageView>(R.id.picVideoPlay)
                    playIcon.visible()
                    post.thumbnail
                }
                else->post.mediaUrl
            }
            // The play icon is hidden again whenever loadImageFromUrl invokes this callback.
            imageHolder.loadImageFromUrl(url, {
               view.findViewById<ImageView>(R.id.picVideoPlay).gone()
            })
            view.findViewById<ImageView>(R.id.expert_image_holder).setOnClickListener {
                view.context.run {
                    // mediaUrl is passed even for video posts, so the viewer gets the media itself
                    // rather than the thumbnail shown in the tile.
                    startActivity(MediaViewingActivity.getIntent(this, post.type, post.mediaUrl))
                }
            }
        }
    }
}
