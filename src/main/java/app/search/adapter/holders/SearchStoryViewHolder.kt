/*
 * Holds one story-result row. Its views are looked up once at construction, and title, publication
 * and issue are exposed as string properties over their TextViews, with image loading by URL.
 */
package app.search.adapter.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ResourceIds
import com.ten.carcraftmag.R
import image.loading.loadRemoteSource

/** A row of the story search results: title, publication, issue and image. */
class SearchStoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val ivStoryImage: ImageView = itemView.findViewById(ResourceIds.story_image)
    private val tvTitle: TextView = itemView.findViewById(ResourceIds.story_title)
    private val tvPublication: TextView = itemView.findViewById(R.id.search_story_publication)
    private val tvIssue: TextView = itemView.findViewById(R.id.search_story_issue)

    /**
     * A read returns the TextView's current text as a String, so a null written in comes back as
     * an empty string.
     */
    var title: String?
        get() = tvTitle.text.toString()
        set(value) { tvTitle.text = value }

    var publication: String?
        get() = tvPublication.text.toString()
        set(value) { tvPublication.text = value }

    var issue: String?
        get() = tvIssue.text.toString()
        set(value) { tvIssue.text = value }

    /**
     * A null URL is passed on as an empty string.
     */
    fun loadStoryImage(url: String?) {
        ivStoryImage.loadRemoteSource(url ?: "")
    }
}
