/*
 * Binds table-of-contents stories to rows that show a title, an excerpt, a reading time and an
 * image, and forwards row taps to an optional listener together with the story and its position.
 * The landscape image is used when the is_tablet resource is true, and the portrait image
 * otherwise. Each tap reads the listener at the moment of the tap, so it can be set or replaced
 * after the adapter is created.
 */
package app.toc.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.model.IssueToc
import app.toc.adapter.holder.TocStoryViewHolder
import com.calnovo.baseapplication.common.presentation.common.view.adapter.BaseRecyclerAdapter
import com.calnovo.sdk.R

class TocStoryAdapter(
    private val context: Context,
    private val dataSet: List<IssueToc>,
    var listener: OnTocIssueClickListener? = null
    ) : BaseRecyclerAdapter<TocStoryViewHolder>() {

    interface OnTocIssueClickListener {
        fun onTocIssueClicked(view: View, issueToc: IssueToc, position: Int)
    }

    override fun getItemCount(): Int = dataSet.size

    override fun getContext(): Context = context

    override fun onBindViewHolder(holder: TocStoryViewHolder, position: Int) {
        val data = dataSet[position]
        val imageUrl =
            if (context.resources.getBoolean(R.bool.is_tablet)) data.imageLandscape
            else data.imagePortrait

        holder.setup(
            title = data.name,
            excerpt = data.excerpt,
            readingTime = data.readingTime,
            imageUrl = imageUrl
        )

        // The lambda captures position at bind time, so it reports the index the row had when it
        // was last bound.
        holder.layout.setOnClickListener {
            listener?.onTocIssueClicked(it, data, position)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TocStoryViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(com.ten.carcraftmag.R.layout.activity_toc_list_toc_story_recycler_item, parent, false)
        return TocStoryViewHolder(tocIssueItem = itemView)
    }

}
