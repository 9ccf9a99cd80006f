/*
 * Shows StoryView items as rows inflated from search_story_recycler_item, each held by a
 * SearchStoryViewHolder. onBindViewHolder fetches the item at the position and hands it to
 * bindStoryViewHolder, which fills the row and wires its click to the listener passed into
 * BaseStoryAdapter.
 */
package app.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.search.adapter.holders.SearchStoryViewHolder
import app.content.StoryView
import com.ten.carcraftmag.R

class SearchStoryAdapter(context: Context?, dataSet: MutableList<StoryView>, listener: BaseStoryAdapter.OnClickItemListener?)
    : BaseStoryAdapter<StoryView>(context, dataSet, listener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            SearchStoryViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.search_story_recycler_item, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val storyView = dataSet[position]
        // The cast holds because onCreateViewHolder only ever creates SearchStoryViewHolder.
        val storyViewHolder = holder as SearchStoryViewHolder
        bindStoryViewHolder(storyViewHolder, storyView, position)
    }

    private fun bindStoryViewHolder(storyViewHolder: SearchStoryViewHolder,
                                    storyView: StoryView,
                                    position: Int) {
        storyViewHolder.title = storyView.title
        // When relatedIssue is null, both publication and issue are set to null.
        storyViewHolder.publication = storyView.relatedIssue?.publicationName
        storyViewHolder.issue = storyView.relatedIssue?.name
        storyViewHolder.loadStoryImage(storyView.thumbnail)
        storyViewHolder.itemView.setOnClickListener {
            // Nothing happens when no listener was given; position is the value captured when this
            // row was bound.
            onClickItemListener?.onClick(storyViewHolder.ivStoryImage, storyView.relatedIssue, position)
        }
    }
}
