/*
 * Fills one story row with a title, an excerpt, a reading time with a pluralised minutes label,
 * and a remote image that is hidden when its URL is empty. setup is the entry point. It sets the
 * line budget before setTitle runs, because setTitle posts a task that, after layout, caps the
 * excerpt at that budget minus the title's line count. The private fields hold the last values
 * passed in.
 */
package app.toc.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ResourceIds
import app.navigation.ViewVisibilityUtils
import com.ten.carcraftmag.R
import image.loading.loadRemoteSource

class TocStoryViewHolder(private val tocIssueItem: View) :
    RecyclerView.ViewHolder(tocIssueItem) {

    /**
     * Exposed so that adapters can attach the row click listener.
     */
    val layout = tocIssueItem
    private var title: String = ""
    private var excerpt: String = ""
    private var imageUrl: String = ""
    private var readingTime: Int = 0
    /**
     * The total number of lines shared by the title and the excerpt; setup sets it to 3 with an
     * image and 11 without.
     */
    private var maxLineCount = 3

    private fun setExcerpt(excerpt: String) {
        this.excerpt = excerpt
        tocIssueItem.findViewById<TextView>(ResourceIds.story_excerpt).text =
            excerpt
    }

    private fun setImageUrl(imageUrl: String) {
        this.imageUrl = imageUrl
        if (this.imageUrl.isNotEmpty()) {
            tocIssueItem.findViewById<ImageView>(ResourceIds.story_image)
                .loadRemoteSource(imageUrl)

            ViewVisibilityUtils.setVisible(
                tocIssueItem.findViewById(ResourceIds.story_image)
            )
        } else {
            ViewVisibilityUtils.setGone(
                tocIssueItem.findViewById(ResourceIds.story_image)
            )
        }
    }

    private fun setReadingTime(readingTime: Int) {
        this.readingTime = readingTime
        // readingTime only picks the plural form; the number itself is prepended separately. For
        // example, 5 gives "5 " followed by the form chosen for a quantity of 5.
        val minutesPlurals = tocIssueItem.context.resources
            .getQuantityString(R.plurals.minutes, readingTime)

        val readingTimeInMinutes = "$readingTime $minutesPlurals"
        tocIssueItem.findViewById<TextView>(ResourceIds.story_reading_time).text =
            readingTimeInMinutes
    }

    private fun setTitle(title: String) {
        this.title = title
        tocIssueItem.findViewById<TextView>(ResourceIds.story_title).text = title

        // Once the title is laid out, the excerpt gets the lines the title leaves free
        tocIssueItem.findViewById<TextView>(ResourceIds.story_title).post {
            // For example, with an image the budget is 3, so a title laid out on 2 lines leaves
            // the excerpt 1 line, and a title of 3 or more lines leaves 0 or less.
            val maxLines = maxLineCount - tocIssueItem.findViewById<TextView>(ResourceIds.story_title).lineCount
            tocIssueItem.findViewById<TextView>(ResourceIds.story_excerpt)
                .setMaxLines(maxLines)
            tocIssueItem.invalidate()
        }

    }

    fun setup(
        title: String,
        excerpt: String,
        readingTime: Int,
        imageUrl: String
    ) {
        // This must run before setTitle, whose posted task reads maxLineCount.
        maxLineCount = if (imageUrl.isNotEmpty()) 3 else 11
        setTitle(title)
        setExcerpt(excerpt)
        setImageUrl(imageUrl)
        setReadingTime(readingTime)
    }
}
