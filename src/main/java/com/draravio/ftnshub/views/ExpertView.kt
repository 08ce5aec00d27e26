/*
 * Shows one expert as a card built from the view_expert layout, and wires buttons on it that open
 * that expert's details screen or a chat. The card shows nothing until initView is called with an
 * Expert and an optional list of posts. The text, rating and photo fields are filled from the
 * Expert, and the posts feed a horizontal list. Each call looks up its child views by id and
 * reassigns their contents and listeners.
 */
package com.draravio.ftnshub.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.Expert
import com.draravio.ftnshub.data.models.ExpertBundle
import com.draravio.ftnshub.data.models.Post
import com.draravio.ftnshub.feature.chat.ChatActivity
import com.draravio.ftnshub.feature.expert.ExpertSecondaryAdapter
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsActivity
import com.draravio.ftnshub.utils.loadImageFromUrl
import de.hdodenhof.circleimageview.CircleImageView
import me.zhanghai.android.materialratingbar.MaterialRatingBar

class ExpertView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 1
) : ConstraintLayout(context, attrs, defStyle) {

    init {
        // Inflating with this as root attaches the layout's children to this view, which is what
        // lets the findViewById calls below find them.
        View.inflate(context, R.layout.view_expert, this)

    }

    fun initView(expert: Expert, imageUrls: List<Post>?) {
        fillExpertDetails(expert, imageUrls)
    }

    private fun fillExpertDetails(expert: Expert, imageUrls: List<Post>?) {
        // The context is cast to Activity so the result comes back to the hosting screen. The
        // expert id must be non-null when the card is tapped.
        findViewById<View>(R.id.explore_expert_details).setOnClickListener {
            val intent = Intent(context, ExpertDetailsActivity::class.java)
            intent.putExtra("EXPERT_BUNDLE", ExpertBundle(expert.id!!))
            (context as Activity).startActivityForResult(
                intent,
                ExpertDetailsActivity.DETAILS_REQUEST_CODE
            )
        }

        findViewById<CircleImageView>(R.id.explore_expert_photo).loadImageFromUrl(
            expert.image,
            null,
            R.drawable.user_place_holder
        )
        findViewById<TextView>(R.id.explore_expert_name).text = expert.fullname
        // A null average rating shows as zero stars.
        findViewById<MaterialRatingBar>(R.id.explore_expert_rating).rating =
            expert.avgRating?.toFloat() ?: 0.0f
        // A missing type id leaves the label empty instead of showing null.
        findViewById<TextView>(R.id.explore_expert_type).text = expert.typeId ?: ""
        findViewById<ImageView>(R.id.explore_expert_chat).setOnClickListener {
            // The chat screen gets the expert's id and image under these extra keys, and either
            // may be null.
            val intent = Intent(context, ChatActivity::class.java).apply {
                putExtra("SECOND_USER_ID", expert.id)
                putExtra("SECOND_USER_IMAGE", expert.image)

            }
            context.startActivity(intent)
        }


        // The prefix is joined with no space, so a programPrice of 300 shows as "L.E300".
        findViewById<TextView>(R.id.explore_expert_training_price).text =
            "L.E" + expert.programPrice
        findViewById<TextView>(R.id.explore_expert_nutrition_price).text =
            "L.E" + expert.nutritionPrice
        bindHorizontalAdapter(imageUrls)
    }

    private fun bindHorizontalAdapter(imageUrls: List<Post>?) {
        // The posts are shown in reverse order, so [a, b, c] displays as c, b, a, and a null list
        // gives an empty adapter. Each call replaces both the layout manager and the adapter.
        findViewById<RecyclerView>(R.id.recycler_horizontal_images).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter =
                ExpertSecondaryAdapter(imageUrls?.reversed() ?: emptyList())
        }

    }
}
