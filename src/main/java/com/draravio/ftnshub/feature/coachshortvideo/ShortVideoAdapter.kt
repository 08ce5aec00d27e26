/*
 * Shows short videos in a RecyclerView, one row per item with a thumbnail and title. The adapter
 * keeps its own mutable list, which updateList replaces before every row is redrawn. Each row
 * binds in one of two click modes, fixed for the whole adapter: a play button that opens
 * MediaViewingActivity with the video URL, or a hidden play button with thumbnail taps sent to the
 * optional ClickListener.
 */
package com.draravio.ftnshub.feature.coachshortvideo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.ShortVideo
import com.draravio.ftnshub.feature.home.viewMedia.MediaViewingActivity
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl

import de.hdodenhof.circleimageview.CircleImageView

/**
 * showPlayButton picks the click mode for every row; listener is only called when showPlayButton
 * is false.
 */
class ShortVideoAdapter(
    private val videos: MutableList<ShortVideo> = mutableListOf(),
    private val showPlayButton: Boolean = true,
    private val listener: ClickListener? = null
) :
    RecyclerView.Adapter<ShortVideoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ShortVideoAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_short_video, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    override fun onBindViewHolder(holder: ShortVideoAdapter.ViewHolder, position: Int) {
        val video = videos[position]
        holder.bind(video, showPlayButton, listener)
    }

    fun updateList(newList: List<ShortVideo>) {
        this.videos.clear()
        this.videos.addAll(newList)
        // No per-item diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        fun bind(video: ShortVideo, showPlayButton: Boolean, listener: ClickListener?) {
            view.apply {
                findViewById<CircleImageView>(R.id.short_video_item_thumbnail).loadImageFromUrl(video.thumbnail)
                findViewById<TextView>(R.id.short_video_item_title).text = video.title
                if (showPlayButton){
                    findViewById<ImageView>(R.id.play_short_video).setOnClickListener {
                        // The intent carries only this row's video URL, taken when bind ran.
                        context.startActivity(
                            MediaViewingActivity.getIntent(context, "2", video.videoUrl)
                        )
                    }
                }else{
                    // Thumbnail taps do nothing when listener is null.
                    findViewById<ImageView>(R.id.play_short_video).gone()
                    findViewById<CircleImageView>(R.id.short_video_item_thumbnail).setOnClickListener {
                        listener?.onClicked(video)

                    }
                }
            }
        }
    }

    /**
     * Gets the tapped ShortVideo in the mode without a play button.
     */
    interface ClickListener {
        fun onClicked(video: ShortVideo)
    }
}
