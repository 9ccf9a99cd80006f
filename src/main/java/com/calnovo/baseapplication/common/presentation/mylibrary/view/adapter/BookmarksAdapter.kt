package com.calnovo.baseapplication.common.presentation.mylibrary.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.mylibrary.bookmarks.model.Bookmark
import com.ten.carcraftmag.R

/**
 * The bookmarks list: one row per bookmark (its story title or page, and its issue); a tap opens
 * it, a long press deletes it.
 */
class BookmarksAdapter(private val onOpen: (Bookmark) -> Unit, private val onDelete: (Bookmark) -> Unit) :
    RecyclerView.Adapter<BookmarksAdapter.BookmarkViewHolder>() {

    var items: List<Bookmark> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BookmarkViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_my_library_bookmark, parent, false) as TextView)

    override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {
        val bookmark = items[position]
        holder.text.text = "${bookmark.storyTitle ?: bookmark.pdfIndex?.let { "p. ${it + 1}" }.orEmpty()} - ${bookmark.issueName}"
        holder.text.setOnClickListener { onOpen(bookmark) }
        holder.text.setOnLongClickListener { onDelete(bookmark); true }
    }

    class BookmarkViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
