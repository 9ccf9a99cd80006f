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
class BookmarksAdapter(private val onOpen: (Bookmark) -> Unit, private val onDelete: (Bookmark) -> Unit,
                       private val onTitle: (Bookmark) -> Unit = onOpen) :
    RecyclerView.Adapter<BookmarksAdapter.BookmarkViewHolder>() {

    /** Grouped, the list holds one row per publication, which opens that publication's bookmarks. */
    var grouped = false

    var items: List<Bookmark> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private val rows get() = if (grouped) items.distinctBy { it.publicationId } else items

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BookmarkViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_my_library_bookmark, parent, false) as TextView)

    override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {
        val bookmark = rows[position]
        holder.text.text = if (grouped) bookmark.publicationName
        else "${bookmark.storyTitle ?: bookmark.pdfIndex?.let { "p. ${it + 1}" }.orEmpty()} - ${bookmark.issueName}"
        holder.text.setOnClickListener { if (grouped) onTitle(bookmark) else onOpen(bookmark) }
        holder.text.setOnLongClickListener { if (!grouped) onDelete(bookmark); !grouped }
    }

    class BookmarkViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
