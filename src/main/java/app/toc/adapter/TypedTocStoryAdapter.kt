/*
 * Binds table-of-contents stories to rows built from the toc_story_recycler_item layout. Each row
 * shows a title, an excerpt, a reading time and an image: the landscape one when the is_tablet
 * resource is true, the portrait one otherwise. Row taps go to the optional listener with the
 * view, the story, the position at bind time and this adapter's type string.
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

class TypedTocStoryAdapter(
    private val context: Context,
    private val dataSet: List<IssueToc>,
    var listener: OnTypedTocIssueClickListener? = null,
    var type: String? = null
) : BaseRecyclerAdapter<TocStoryViewHolder>() {

    interface OnTypedTocIssueClickListener {
        fun onTocIssueClicked(view: View, issueToc: IssueToc, position: Int, type: String)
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

        holder.layout.setOnClickListener {
            // A null type is sent as an empty string, because the callback takes a non-null
            // String. Both type and listener are read at tap time, so changing them also affects
            // rows that are already bound.
            listener?.onTocIssueClicked(it, data, position, type ?: "")
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TocStoryViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(com.ten.carcraftmag.R.layout.toc_story_recycler_item, parent, false)
        return TocStoryViewHolder(tocIssueItem = itemView)
    }

}
