/*
 * Shows reviews as rows of reviewer photo, name, formatted time, star rating and text. The adapter
 * keeps its own mutable list; updateList clears it, copies in the new items and redraws every row,
 * with no per-item diffing. Each row is filled by its ViewHolder on bind, and missing fields fall
 * back to a placeholder image, empty text or zero stars.
 */
package com.draravio.ftnshub.feature.expert.allReviews

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.Review
import com.draravio.ftnshub.utils.dateInFormat
import com.draravio.ftnshub.utils.loadImageFromUrl
import de.hdodenhof.circleimageview.CircleImageView
import me.zhanghai.android.materialratingbar.MaterialRatingBar

/**
 * A list passed in here is the object updateList clears and refills, so the caller shares it.
 */
class AllReviewsAdapter(
    private val reviews: MutableList<Review> = mutableListOf()
) : RecyclerView.Adapter<AllReviewsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_review, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return reviews.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(reviews[position])
    }

    fun updateList(newList: List<Review>) {
        reviews.clear()
        reviews.addAll(newList)
        // Redraws all rows, since the whole list may have changed.
        notifyDataSetChanged()
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Looks up the row's views on every bind rather than caching them in the holder.
         */
        fun bind(review: Review) {
            val profileImage = view.findViewById<CircleImageView>(R.id.reviewer_photo)
            profileImage.loadImageFromUrl(
                url = review.user?.image,
                placeHolder = R.drawable.expert_placeholder
            )

            view.findViewById<TextView>(R.id.reviewer_name).text = review.user?.fullName

            view.findViewById<TextView>(R.id.reviewer_review_data_time).text =
                review.created?.dateInFormat("yyyy-MM-dd HH:mm")

            // A missing rating shows as zero stars instead of keeping the value of a recycled row.
            view.findViewById<MaterialRatingBar>(R.id.reviewer_rating).rating = review.rating?.toFloat() ?: 0F

            view.findViewById<TextView>(R.id.reviewer_review_text).text = review.review
        }
    }
}
