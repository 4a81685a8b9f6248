/*
 * Feeds a RecyclerView from a nullable list of TasksListItem entries and picks a layout for each
 * entry from the ordinal of its TYPE. getItemViewType reports that ordinal, onCreateViewHolder
 * turns it back into one of three layouts, and onBindViewHolder hands the entry to
 * ItemViewHolder.bindItem. Each holder forwards taps on its check, edit and add views, or on the
 * item itself, to the TaskActionListener it was given, along with its adapter position. setData
 * swaps the whole list and redraws the rows.
 */
package com.alraro.smartchat.adapters

import android.content.Context
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.prinodex.checkmark.App
import com.prinodex.checkmark.R
import com.prinodex.checkmark.database.entities.Task
import com.prinodex.checkmark.models.TasksListItem

class TasksAdapter : RecyclerView.Adapter<TasksAdapter.ItemViewHolder> {

    /**
     * Stays null until setData runs, and every read here treats null as an empty list.
     */
    var items: List<TasksListItem>? = null
    /**
     * Each holder gets a copy of this reference when it is created, so a new listener set later
     * only reaches holders created after that.
     */
    var listener: TaskActionListener? = null
    private lateinit var context: Context

    constructor(context: Context, listener: TaskActionListener) {
        this.context = context
        this.listener = listener
    }

    constructor(context: Context, items: List<TasksListItem>?, listener: TaskActionListener) : this(
        context,
        listener
    ) {
        setData(items)
    }

    /**
     * Keeps the caller's list reference and triggers a full rebind, so changes made to that list
     * later only show after another setData call.
     */
    fun setData(items: List<TasksListItem>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bindItem(getItemAtPosition(position))
    }

    /**
     * viewType is the TYPE ordinal from getItemViewType. The recent, important, subtask and
     * tutorial sections all share the section_recent layout, SECTION_ADD gets section_add, and any
     * other type, such as ROW_TASK, gets row_task.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        var holder: ItemViewHolder
        if (viewType == TasksListItem.TYPE.SECTION_RECENT.ordinal) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.section_recent, parent, false)
            holder = ItemViewHolder(view, listener)
        } else if (viewType == TasksListItem.TYPE.SECTION_IMPORTANT.ordinal) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.section_recent, parent, false)
            holder = ItemViewHolder(view, listener)
        } else if (viewType == TasksListItem.TYPE.SECTION_SUBTASK.ordinal) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.section_recent, parent, false)
            holder = ItemViewHolder(view, listener)
        } else if (viewType == TasksListItem.TYPE.SECTION_TUTORIAL.ordinal) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.section_recent, parent, false)
            holder = ItemViewHolder(view, listener)
        } else if (viewType == TasksListItem.TYPE.SECTION_ADD.ordinal) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.section_add, parent, false)
            holder = ItemViewHolder(view, listener)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.row_task, parent, false)
            holder = ItemViewHolder(view, listener)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return if (this.items != null) this.items!!.size else 0
    }


    /**
     * Returns null for any position outside 0 until itemCount, and so for every position while
     * items is null; with three items, position 3 gives null.
     */
    fun getItemAtPosition(position: Int): TasksListItem? {
        var item: TasksListItem? = null
        if (position in 0 until itemCount) {
            item = this.items!![position]
        }

        return item
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItemAtPosition(position)
        // The !! throws if there is no entry at position, so this depends on position being in
        // range.
        return item!!.type.ordinal
    }

    class ItemViewHolder(itemView: View, internal var listener: TaskActionListener?) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        internal var important: ImageView? = null
        internal var check: ImageView? = null
        internal var add: ImageView? = null
        internal var edit: ImageView? = null
        internal var title: TextView

        init {

            // Initialize the views
            important = itemView.findViewById(R.id.important)
            // findViewById gives null for ids that the inflated layout lacks, so the ?. calls
            // below attach click handling only to the views that a layout actually has.
            check = itemView.findViewById(R.id.check)
            add = itemView.findViewById(R.id.add)
            edit = itemView.findViewById(R.id.edit)
            title = itemView.findViewById(R.id.title)

            // Listen to clicks
            check?.setOnClickListener(this)
            add?.setOnClickListener(this)
            edit?.setOnClickListener(this)
            // A tap anywhere else on the item arrives in onClick with the item view's own id,
            // which falls through to the details branch.
            itemView.setOnClickListener(this)
        }

        /**
         * Each tap becomes exactly one listener call with the holder's current adapter position,
         * except add, which passes no position.
         */
        override fun onClick(view: View) {
            when (view.id) {
                R.id.check -> listener!!.onCompleteRequested(adapterPosition)
                R.id.edit -> listener!!.onEditRequested(adapterPosition)
                R.id.add -> listener!!.onAddRequested()
                else -> listener!!.onDetailsRequested(adapterPosition)
            }
        }

        /**
         * Sets the title for every entry type, but only a ROW_TASK entry with a non-null task also
         * sets the check image, strike-through, text colour and important marker.
         */
        fun bindItem(item: TasksListItem?) {
            title.text = item?.taskTitle

            // Generate the content
            val type = item?.type
            if (type != null) {

                when (type) {

                    TasksListItem.TYPE.ROW_TASK -> {

                        val task = item!!.task
                        if (task != null) {

                            // Both branches set every property they touch because holders are
                            // reused for other rows; without the else branch, a recycled row would
                            // keep the previous task's strike-through and check image.
                            if (task.done == 1) {
                                check!!.setImageResource(R.drawable.check_selected)
                                // OR adds only the strike-through bit and leaves other paint flags
                                // as they are, while the else branch clears just that bit with AND
                                // of its inverse.
                                title.paintFlags = title.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                                title.setTextColor(
                                    ContextCompat.getColor(
                                        App.context,
                                        R.color.text_medium
                                    )
                                )
                            } else {
                                check!!.setImageResource(R.drawable.check_unselected)
                                title.paintFlags = title.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                                title.setTextColor(
                                    ContextCompat.getColor(
                                        App.context,
                                        R.color.text_dark
                                    )
                                )
                            }

                            // important equal to 1 paints the marker view in colorImportant, and
                            // any other value, 0 or otherwise, gets colorUnImportant.
                            if (task.important == 1) important!!.setBackgroundColor(
                                ContextCompat.getColor(
                                    App.getContext(),
                                    R.color.colorImportant
                                )
                            )
                            else important!!.setBackgroundColor(
                                ContextCompat.getColor(
                                    App.getContext(),
                                    R.color.colorUnImportant
                                )
                            )
                        }
                    }

                    else -> {
                    }
                }
            }

        }
    }

    /**
     * Receives the row actions, and each position argument is the tapped holder's adapter
     * position.
     */
    interface TaskActionListener {
        fun onCompleteRequested(position: Int)
        fun onEditRequested(position: Int)
        fun onAddRequested()
        fun onDetailsRequested(position: Int)
    }
}
