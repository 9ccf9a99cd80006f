/*
 * Vertical layout, on the same profile list layout, that shows an issue's table-of-contents
 * stories in a horizontal RecyclerView. It keeps no fields of its own: the TypedTocStoryAdapter
 * set on the RecyclerView is its only state, read back through the adapter property. The story
 * click listener is stored on that adapter and carried over when a new dataset replaces it.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.IssueTocInfo
import app.toc.adapter.TypedTocStoryAdapter
import com.ten.carcraftmag.R

/**
 * The issue profile's "in this issue" list of stories, with a "view all" link.
 */
class TocListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Looked up on each access; null until updateDataset has set an adapter of this type.
     */
    private val adapter get() = findViewById<RecyclerView>(R.id.profile_list_recyclerview).adapter as? TypedTocStoryAdapter

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_profile_list, this, true)
        findViewById<RecyclerView>(R.id.profile_list_recyclerview).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.profile_list_title).text = title
    }

    fun updateDataset(tocInfo: IssueTocInfo, listName: String) {
        findViewById<RecyclerView>(R.id.profile_list_recyclerview).adapter =
            TypedTocStoryAdapter(context, tocInfo.items, adapter?.listener, listName)
    }

    fun setOnViewAllClickedListener(listener: (String, String, String, Int) -> Unit) {
        findViewById<TextView>(R.id.profile_list_view_all).setOnClickListener {
            // Reports an empty code, the adapter's type (empty if there is no adapter) and its
            // item count, all read at click time.
            listener("", adapter?.type ?: "", findViewById<TextView>(R.id.profile_list_title).text.toString(), adapter?.itemCount ?: 0)
        }
    }

    fun setOnTocIssueClickListener(listener: TypedTocStoryAdapter.OnTypedTocIssueClickListener) {
        // Takes effect only once updateDataset has set an adapter; if called earlier, the
        // null-safe call does nothing.
        adapter?.listener = listener
    }
}
