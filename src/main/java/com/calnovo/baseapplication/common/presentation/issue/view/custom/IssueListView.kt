/*
 * Vertical layout that inflates the shared profile list layout and shows issues in a horizontal
 * RecyclerView. The list, its name and the click listener are kept in fields. bind() builds a new
 * IssueAdapter from those fields whenever the data or the listener changes, so the two setters can
 * be called in either order. The view-all click reads the current list when it is clicked, not
 * when the listener is set.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.domain.model.IssueListResponse
import app.shared.base.common.presentation.storefront.view.adapter.IssueAdapter
import com.ten.carcraftmag.R

/**
 * A titled, horizontal list of issues on the issue profile, with a "view all" link.
 */
class IssueListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var issueClickListener: IssueAdapter.IssueItemClickListener? = null
    /**
     * Starts as an empty response, so a view-all click before any data arrives still has a list to
     * read.
     */
    private var list = IssueListResponse()
    private var listName = ""

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_profile_list, this, true)
        findViewById<RecyclerView>(R.id.profile_list_recyclerview).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.profile_list_title).text = title
    }

    fun updateDataset(issueList: IssueListResponse, listName: String) {
        list = issueList
        this.listName = listName
        bind()
    }

    /** The listener gets the list's code, its name, the title and the number of issues. */
    fun setOnViewAllClickedListener(listener: (String, String, String, Int) -> Unit) {
        findViewById<TextView>(R.id.profile_list_view_all).setOnClickListener {
            // issues may be null; orEmpty then makes the count 0.
            listener(list.code, listName, findViewById<TextView>(R.id.profile_list_title).text.toString(), list.issues.orEmpty().size)
        }
    }

    fun setOnIssueClickListener(listener: IssueAdapter.IssueItemClickListener) {
        issueClickListener = listener
        bind()
    }

    private fun bind() {
        // Replacing the whole adapter keeps the data and the listener in step after either
        // changes; null issues become an empty list.
        findViewById<RecyclerView>(R.id.profile_list_recyclerview).adapter =
            IssueAdapter(list.issues.orEmpty(), listName, issueClickListener)
    }
}
