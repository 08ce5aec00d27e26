/*
 * Shows media files in a RecyclerView grid, each stored as a file paired with a type code, loading
 * a thumbnail from the file path and showing a video badge on every item whose type is not
 * GalleryFragment.TYPE_PIC. One position at a time carries a selection mark. Tapping an item sends
 * its position to the delegate, stores it in selectedPos and rebinds every row so the mark moves.
 * addItems replaces the whole list and moves the selection back to the first item.
 */
package com.draravio.ftnshub.feature.camera.gallary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.draravio.ftnshub.R
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.visible

import kotlinx.android.synthetic.main.item_gallery_media.view.*

import java.io.File

class GridAdapter(
    var mediaList: MutableList<Pair<File, Int>> = mutableListOf(),
    val itemSelectionDelegate: GalleryItemDelegate,
    var selectedPos: Int = 0
) : RecyclerView.Adapter<GridAdapter.GalleryItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gallery_media, parent, false)
        return GalleryItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: GalleryItemViewHolder, position: Int) {
        holder.bind(mediaList.get(position))
    }

    fun addItems(newList: List<Pair<File, Int>>) {
        // The selection resets to position 0, so with a non-empty list the first new item is
        // marked, whatever was picked before.
        selectedPos = 0
        mediaList.clear()
        mediaList.addAll(newList)
        notifyDataSetChanged()
    }

    /**
     * Only the backing list is emptied and no notify call follows, so the grid keeps showing the
     * old rows until another change makes it redraw.
     */
    fun clearAllItems() {
        mediaList.clear()
    }

    override fun getItemCount(): Int {
        return mediaList.size
    }


    inner class GalleryItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(file: Pair<File, Int>) {
            itemView.run {
                galleryMediaThumb.loadImageFromUrl(file.first.path)
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // adapterPosition is read at click time, not at bind time, so it stays
                        // correct after rows shift.
                        itemSelectionDelegate.itemSelected(adapterPosition)
                        selectedPos = adapterPosition
                        // A full rebind is needed because both the newly selected row and the
                        // previously selected row have to redraw their marks.
                        notifyDataSetChanged()
                    }
                })
                // A recycled view gets both states set explicitly, which keeps a stale mark from
                // showing on the wrong row.
                if (adapterPosition == selectedPos)
                    itemSelectedImage.visible()
                else
                    itemSelectedImage.gone()

                if (file.second == GalleryFragment.TYPE_PIC) {
                    videoLogo.gone()
                } else {
                    videoLogo.visible()
                }


            }
        }

    }
}
