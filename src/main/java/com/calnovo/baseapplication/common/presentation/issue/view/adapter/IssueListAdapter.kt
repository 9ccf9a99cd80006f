/*
 * Binds each issue's cover, publication name and issue name into a grid cell. Rows report taps
 * with the cover view, the issue and the current position. Binding the last row calls
 * onLastRowShown, and the caller decides whether a page is due.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ten.carcraftmag.R
import image.loading.loadRemoteSource
import issue.model.IssueView

/**
 * Cover, publication and issue name of each issue. Binding the last row asks for the next page.
 */
class IssueListAdapter(
    private val onIssueClicked: (View, IssueView, Int) -> Unit,
    private val onLastRowShown: () -> Unit
) : RecyclerView.Adapter<IssueListAdapter.IssueViewHolder>() {

    /**
     * Setting the list does not notify the adapter. The caller must send the matching notify call,
     * as PresenterActivity does in showData and addData.
     */
    var issues: List<IssueView> = emptyList()

    class IssueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.issue_cover)
        val publicationName: TextView = view.findViewById(R.id.issue_publication_name)
        val issueName: TextView = view.findViewById(R.id.issue_name)
    }

    override fun getItemCount(): Int = issues.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = IssueViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.issue_list_grid_item, parent, false))

    override fun onBindViewHolder(holder: IssueViewHolder, position: Int) {
        val issue = issues[position]
        // A null cover is passed to the loader as an empty string.
        holder.cover.loadRemoteSource(issue.coverImage ?: "")
        holder.publicationName.text = issue.publicationName
        holder.issueName.text = issue.name
        // The position is read when the click happens, not when the row was bound, so it stays
        // correct after inserts above the row.
        holder.itemView.setOnClickListener { onIssueClicked(holder.cover, issue, holder.adapterPosition) }
        // This fires on every bind of the last row, including rebinds while scrolling, so
        // onLastRowShown must tolerate repeated calls.
        if (position == issues.size - 1) onLastRowShown()
    }
}
