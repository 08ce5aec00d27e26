/*
 * Shows notifications in a RecyclerView, one row per entry with the sender's image, name and
 * message. The adapter keeps a mutable list that updateNotifications replaces in place, and each
 * bind reads the entry at the row's position. Rows of type "2" also show a follow button whose
 * background, text colour and label come from my_follow_status. Taps on that button or on the row
 * do no work here: they pass the entry's ids to the delegate, and the row tap picks the delegate
 * method from the type string.
 */
package com.draravio.ftnshub.feature.news.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.NoteCommentInfo
import com.draravio.ftnshub.data.models.NotificationInfo
import com.draravio.ftnshub.utils.getString
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.visible

import de.hdodenhof.circleimageview.CircleImageView

class NotificationsRecyclerAdapter(
    var notificationsList: MutableList<NotificationInfo> = mutableListOf(),
    val notificationActionsDelegate: NotificationsFragment.NotificationActionsDelegate
) : RecyclerView.Adapter<NotificationsRecyclerAdapter.NotificationViewHolder>() {

    /**
     * Clears and refills the same list object rather than assigning a new one, then
     * notifyDataSetChanged redraws every row because no per-item change is computed.
     */
    fun updateNotifications(newNotifications: List<NotificationInfo>) {
        notificationsList.clear()
        notificationsList.addAll(newNotifications)
        notifyDataSetChanged()
    }

    override fun getItemCount() = notificationsList.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NotificationViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // only used for layout params.
        val inflatedView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_notification, parent, false
        )
        return NotificationViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.onBind(notificationsList[position])
    }

    inner class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Holders are reused across positions, so every bind must set each view again: the follow
         * button is shown or hidden on both branches, and both click listeners are replaced so
         * they capture the current item, not one bound earlier.
         */
        fun onBind(notificationItem: NotificationInfo) {
            itemView.findViewById<CircleImageView>(R.id.notificationUserImage)
                .loadImageFromUrl(
                    notificationItem.user?.image,
                    placeHolder = R.drawable.user_holder
                )
            itemView.findViewById<TextView>(R.id.notificationUserName).text =
                notificationItem.user?.fullname
            itemView.findViewById<TextView>(R.id.notificationContent).text =
                notificationItem.message

            // Any type other than "2" takes the else branch, which hides the follow button.
            if (notificationItem.type.equals("2")) {
                itemView.findViewById<TextView>(R.id.notificationFollowBtn).visible()

                // Status "0" and any unknown value share the blue-border style and follow-back
                // label; only "1" gets report_button_rect, report_text_color and the following
                // label.
                itemView.findViewById<TextView>(R.id.notificationFollowBtn).background = when (
                    notificationItem.my_follow_status
                ) {
                    "0" -> ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.btn_blue_border
                    )
                    "1" -> ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.report_button_rect
                    )
                    else -> ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.btn_blue_border
                    )
                }
                itemView.findViewById<TextView>(R.id.notificationFollowBtn).setTextColor(
                    when (notificationItem.my_follow_status) {
                        "0" -> ContextCompat.getColor(itemView.context, R.color.white)
                        "1" -> ContextCompat.getColor(itemView.context, R.color.report_text_color)
                        else -> ContextCompat.getColor(itemView.context, R.color.white)
                    }
                )
                itemView.findViewById<TextView>(R.id.notificationFollowBtn).text = when (
                    notificationItem.my_follow_status
                ) {
                    "0" -> itemView.getString(R.string.notification_follow_back_text)
                    "1" -> itemView.getString(R.string.notification_following_text)
                    else -> itemView.getString(R.string.notification_follow_back_text)
                }

                // Sends the opposite of the current status: "1" sends "0", anything else sends
                // "1". user_id must be non-null or the tap throws.
                itemView.findViewById<TextView>(R.id.notificationFollowBtn).setOnClickListener {
                    if (notificationItem.my_follow_status == "1") {
                        notificationActionsDelegate.followUser(
                            notificationItem.user_id!!,
                            "0"
                        )
                    } else {
                        notificationActionsDelegate.followUser(
                            notificationItem.user_id!!,
                            "1"
                        )
                    }
                }
            } else {
                itemView.findViewById<TextView>(R.id.notificationFollowBtn).gone()
            }

            // Types not listed below do nothing on tap. For "2" both user_id and my_follow_status
            // must be non-null, and for "4", "5", "7" and "8" post_id must be, or the !! throws.
            itemView.setOnClickListener {
                when (notificationItem.type) {
                    "2" -> {
                        notificationActionsDelegate.openUserProfile(
                            notificationItem.user_id!!,
                            notificationItem.my_follow_status!!
                        )
                    }
                    "11" -> {
                        notificationActionsDelegate.goToProfileScreen(
                            1
                        )
                    }
                    "6" -> {
                        notificationActionsDelegate.viewAllReviews()
                    }
                    "12", "13" -> {
                        // notes and file_name are replaced by empty strings when null; id, user_id
                        // and title are passed as they are, nulls included.
                        notificationActionsDelegate.viewNoteComments(
                            NoteCommentInfo(
                                notificationItem.notes ?: "",
                                notificationItem.file_name ?: "",
                                notificationItem.id,
                                notificationItem.user_id,
                                notificationItem.title
                            )
                        )
                    }
                    "4", "5", "7", "8" -> {
                        notificationActionsDelegate.openPostDetails(
                            notificationItem.post_id!!
                        )
                    }
                }
            }
        }
    }
}
