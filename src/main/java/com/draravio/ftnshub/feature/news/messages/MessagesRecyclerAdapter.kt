/*
 * Renders chat summaries as RecyclerView rows, each showing the other user's image, name, last
 * message and date. The adapter owns messagesList, and updateMessages replaces it as a whole.
 * Tapping a row hands that chat's user2id and user_image to the delegate, which decides what
 * opens.
 */
package com.draravio.ftnshub.feature.news.messages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.ChatInfo
import com.draravio.ftnshub.utils.dateInFormat
import com.draravio.ftnshub.utils.loadImageFromUrl
import de.hdodenhof.circleimageview.CircleImageView

class MessagesRecyclerAdapter(
    var messagesList: MutableList<ChatInfo> = arrayListOf(),
    val messagesActionDelegate: MessagesFragment.MessagesActionDelegate
) : RecyclerView.Adapter<MessagesRecyclerAdapter.MessageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        return MessageViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message, parent, false)
        )
    }

    /**
     * The new items are copied into the adapter's own list rather than keeping the caller's, and
     * notifyDataSetChanged redraws every row.
     */
    fun updateMessages(newMessages: List<ChatInfo>) {
        messagesList.clear()
        messagesList.addAll(newMessages)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = messagesList.size

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) =
        holder.onBind(messagesList[position])

    /**
     * The holder is an inner class so it can reach the adapter's messagesActionDelegate.
     */
    inner class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun onBind(chatInfo: ChatInfo) {
            itemView.findViewById<CircleImageView>(R.id.messageUserImage).loadImageFromUrl(
                chatInfo.user_image,
                placeHolder = R.drawable.user_holder
            )
            itemView.findViewById<TextView>(R.id.messageUserName).text = chatInfo.user_name
            itemView.findViewById<TextView>(R.id.messageContent).text = chatInfo.message
            // The date is formatted as year-month-day followed by a 24-hour time with minutes.
            itemView.findViewById<TextView>(R.id.messageDate).text =
                chatInfo.created.dateInFormat("yyyy-MM-dd HH:mm")
            // The listener is replaced on every bind, so a recycled row always opens the chat it
            // currently shows.
            itemView.setOnClickListener {
                messagesActionDelegate.openChat(chatInfo.user2id, chatInfo.user_image)
            }
        }
    }
}
