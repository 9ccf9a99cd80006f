/*
 * RecyclerView adapter that binds library issue items to rows. It reports taps, long presses, the
 * more button and taps on a queued status to a single MyLibraryIssueClickListener. setItems
 * replaces the data and redraws every row. Selection is stored as positions, so after setItems the
 * same positions apply to whatever items now occupy them. Assigning selected does not redraw
 * anything, so the caller must notify the adapter afterwards. The adapter only draws the
 * selection; the listener decides what is selected.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.mylibrary.bookmarks.model.DownloadStatus
import app.mylibrary.bookmarks.model.LibraryIssueItem
import com.calnovo.baseapplication.common.presentation.common.view.adapter.BaseRecyclerAdapter
import com.ten.carcraftmag.R

/**
 * The library grid: one row per issue with its title, its publication and its download state.
 */
class MyLibraryIssuesAdapter(private val context: Context) : BaseRecyclerAdapter<MyLibraryIssuesAdapter.IssueViewHolder>() {

    private var items: List<LibraryIssueItem> = emptyList()
    private var listener: MyLibraryIssueClickListener? = null
    /** The positions selected in edit mode, shown shaded. */
    var selected: Set<Int> = emptySet()

    fun setItems(items: ArrayList<LibraryIssueItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnMyLibraryIssueClickListener(listener: MyLibraryIssueClickListener) {
        this.listener = listener
    }

    override fun getContext(): Context = context

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        IssueViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_library_issue, parent, false))

    override fun onBindViewHolder(holder: IssueViewHolder, position: Int) {
        // Items without an issueView are not bound.
        val issue = items[position].issueView ?: return
        // Falls back to the publication name when the issue name is empty.
        holder.title.text = issue.name.ifEmpty { issue.publicationName }
        holder.publication.text = issue.publicationName
        holder.itemView.setBackgroundColor(if (position in selected) ContextCompat.getColor(context, R.color.my_library_selected) else 0)
        holder.status.text = when (issue.downloadStatus) {
            DownloadStatus.Downloaded, DownloadStatus.Completed -> context.getString(R.string.my_library_downloaded)
            // A queued issue with progress above 0 shows the downloading text with toInt() of the
            // progress, which drops any fraction; at 0 it shows the queued text instead.
            DownloadStatus.Queued -> if (issue.progress > 0) context.getString(R.string.my_library_downloading, issue.progress.toInt())
                else context.getString(R.string.my_library_download_queued)
            else -> ""
        }
        // A tap on the status stops the download only while the issue is queued; for any other
        // status it does nothing.
        holder.status.setOnClickListener { if (issue.downloadStatus == DownloadStatus.Queued) listener?.onStopDownloadingContent(issue) }
        // adapterPosition is read at click time, so it stays correct after rows shift, unlike the
        // position captured when the row was bound.
        holder.itemView.setOnClickListener { listener?.onClickIssueView(it, holder.adapterPosition, issue) }
        holder.itemView.setOnLongClickListener {
            listener?.onSelectIssueViewToEdit(holder.adapterPosition, issue)
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
        holder.more.setOnClickListener { listener?.onClickMoreOptions(issue) }
    }

    class IssueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.my_library_issue_title)
        val publication: TextView = view.findViewById(R.id.my_library_issue_publication)
        val status: TextView = view.findViewById(R.id.my_library_issue_status)
        val more: View = view.findViewById(R.id.my_library_issue_more)
    }
}
