/*
 * load builds a Dagger component with this layout as the table-of-contents view, injects the
 * presenter, and asks it for the issue's items. The presenter answers through showToc, which fills
 * the list. It also answers through showStory, which hands the story id on. load must run before
 * the presenter is used, since the field is lateinit.
 */
package com.calnovo.sdk.presentation.reader.view.custom.toc

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calnovo.sdk.R
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton
import com.calnovo.sdk.presentation.dagger.component.DaggerTocComponent
import com.calnovo.sdk.presentation.dagger.module.ActivityModule
import com.calnovo.sdk.presentation.dagger.module.TocModule
import com.calnovo.sdk.presentation.reader.view.TocContract
import com.calnovo.sdk.presentation.reader.view.custom.toc.mapper.TocViewItem
import javax.inject.Inject

/**
 * The table of contents of a stored issue: its stories with their pages; a tap opens the story.
 */
class TocLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), TocContract.View {

    /**
     * Set only by load's inject; reading it earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: TocContract.ViewActions

    /**
     * While null, a story chosen here is dropped.
     */
    var onStoryClickListener: ((storyId: Int) -> Unit)? = null

    private val list = RecyclerView(context).also {
        it.layoutManager = LinearLayoutManager(context)
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun load(activity: Activity, issueId: Int) {
        DaggerTocComponent.builder()
            .applicationComponent(ApplicationComponentSingleton.getApplicationComponent())
            .activityModule(ActivityModule(activity))
            .tocModule(TocModule(this))
            .build()
            .inject(this)
        presenter.loadToc(issueId)
    }

    override fun showToc(items: List<TocViewItem>) {
        // Each call swaps in a new adapter over the given list, so the previous items are
        // discarded.
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = items.size

            // Padding is in raw pixels, so its size varies with screen density.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context).also { it.setPadding(32, 24, 32, 24) }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val item = items[position]
                (holder.itemView as TextView).text = context.getString(R.string.zsdk_toc_item, item.title, item.page)
                // The tap goes to the presenter, which decides whether to call showStory.
                holder.itemView.setOnClickListener { presenter.onTocItemClicked(item) }
            }
        }
    }

    override fun showStory(storyId: Int) {
        onStoryClickListener?.invoke(storyId)
    }
}
