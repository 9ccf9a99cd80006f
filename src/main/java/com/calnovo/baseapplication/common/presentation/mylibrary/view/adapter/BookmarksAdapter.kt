package com.calnovo.baseapplication.common.presentation.mylibrary.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.mylibrary.bookmarks.model.Bookmark
import com.ten.carcraftmag.R

/**
 * The bookmarks list: one row per bookmark (its story title or page, and its issue); a tap opens
 * it, a long press deletes it. In edit mode a tap selects or unselects a row.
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

    /** The rows selected in edit mode, shaded; null out of edit mode. */
    var selected: MutableSet<Bookmark>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** Told the selection's size on each change. */
    var onSelectionChanged: (Int) -> Unit = {}

    /** The selected bookmarks; a selected title (grouped) stands for all of its bookmarks. */
    val selection get() = items.filter { bookmark ->
        selected.orEmpty().any { it.publicationId == bookmark.publicationId && (grouped || it == bookmark) } }

    private val rows get() = if (grouped) items.distinctBy { it.publicationId } else items

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BookmarkViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_my_library_bookmark, parent, false) as TextView)

    override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {
        val bookmark = rows[position]
        holder.text.text = if (grouped) bookmark.publicationName
        else "${bookmark.storyTitle ?: bookmark.pdfIndex?.let { "p. ${it + 1}" }.orEmpty()} - ${bookmark.issueName}"
        holder.text.setBackgroundColor(if (selected?.contains(bookmark) == true)
            ContextCompat.getColor(holder.text.context, R.color.my_library_selected) else 0)
        holder.text.setOnClickListener {
            val selection = selected
            when {
                selection != null -> {
                    if (!selection.remove(bookmark)) selection.add(bookmark)
                    notifyItemChanged(position)
                    onSelectionChanged(selection.size)
                }
                grouped -> onTitle(bookmark)
                else -> onOpen(bookmark)
            }
        }
        holder.text.setOnLongClickListener { if (!grouped) onDelete(bookmark); !grouped }
    }

    class BookmarkViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
