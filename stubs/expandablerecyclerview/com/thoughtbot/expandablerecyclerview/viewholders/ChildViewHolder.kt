// Stand-in for expandablerecyclerview's ChildViewHolder (com.thoughtbot:expandablerecyclerview).
package com.thoughtbot.expandablerecyclerview.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
