/*
 * Turns the storefront's element list into vertical rows, each holding a horizontal RecyclerView
 * whose adapter is replaced on every bind. Banners get BannerAdapter, issue lists get
 * SearchPublicationAdapter and story lists get StoryAdapter. Every click goes straight to the
 * presenter: issue clicks are tagged with the source screen, and view-all passes the list's code,
 * title, type and a list kind number. setElements replaces the whole list and redraws every row.
 */
package com.calnovo.baseapplication.common.presentation.storefront.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.BannerGroup
import app.search.view.results.SearchPublicationAdapter
import com.calnovo.baseapplication.common.domain.model.Banner
import com.calnovo.baseapplication.common.domain.model.IssueListElement
import com.calnovo.baseapplication.common.domain.model.StorefrontElement
import com.calnovo.baseapplication.common.domain.model.StoryEntity
import com.calnovo.baseapplication.common.domain.model.StoryListElement
import com.calnovo.baseapplication.common.presentation.storefront.view.StorefrontContract
import com.ten.carcraftmag.R
import image.loading.loadRemoteSource

/**
 * The storefront's rows: a row of banners, or an issue or story list with its title and "view all".
 */
class StorefrontAdapter(private val presenter: StorefrontContract, private val sourceScreen: String) :
    RecyclerView.Adapter<StorefrontAdapter.RowHolder>() {

    private val elements = ArrayList<StorefrontElement>()

    /**
     * Every row kind shares the storefront_row layout, so one holder serves all three.
     */
    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.storefront_row_title)
        val viewAll: View = view.findViewById(R.id.storefront_row_view_all)
        val items: RecyclerView = view.findViewById(R.id.storefront_row_items)
    }

    fun setElements(storefrontElements: List<StorefrontElement>) {
        elements.clear()
        elements.addAll(storefrontElements)
        // The caller's list is copied, so later changes to it show only after another setElements.
        // notifyDataSetChanged rebinds every row.
        notifyDataSetChanged()
    }

    override fun getItemCount() = elements.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val holder = RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.storefront_row, parent, false))
        // Set once here because holders are reused: a rebind changes only the inner adapter, not
        // this horizontal layout manager.
        holder.items.layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
        return holder
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        when (val element = elements[position]) {
            is BannerGroup -> {
                // A recycled holder may have shown a titled list before, so each branch sets the
                // title and view-all visibility itself.
                holder.title.visibility = View.GONE
                holder.viewAll.visibility = View.GONE
                // A new inner adapter is made on each bind, so the row always shows this element's
                // banners.
                holder.items.adapter = BannerAdapter(element.banners) { presenter.onClickBannerItem(it) }
            }
            is IssueListElement -> {
                // Recommendations are told apart only by their type string: a type of
                // "recommendation" picks the recommendation click and list kind.
                val isRecommendation = element.type == RECOMMENDATION_TYPE
                holder.title.visibility = View.VISIBLE
                holder.title.text = element.title
                holder.viewAll.visibility = View.VISIBLE
                holder.viewAll.setOnClickListener {
                    // For example, a recommendation row sends kind 3 and any other issue list
                    // sends kind 0.
                    presenter.onViewAllClicked(element.code, element.title, element.type,
                        if (isRecommendation) RECOMMENDATION_LIST else ISSUE_LIST)
                }
                // The tapped cover view is passed on as the click's sender.
                holder.items.adapter = SearchPublicationAdapter(element.issues) { cover, issue ->
                    if (isRecommendation) presenter.onClickRecommendationItem(cover, issue, sourceScreen)
                    else presenter.onClickIssueItem(cover, issue, sourceScreen)
                }
            }
            is StoryListElement -> {
                holder.title.visibility = View.VISIBLE
                holder.title.text = element.title
                holder.viewAll.visibility = View.VISIBLE
                // Story lists always send kind 1.
                holder.viewAll.setOnClickListener { presenter.onViewAllClicked(element.code, element.title, element.type, STORY_LIST) }
                holder.items.adapter = StoryAdapter(element.stories) { presenter.onClickStoryItem(it) }
            }
        }
    }

    /**
     * Shows one banner per item: its title, its remote image and a click that hands the banner
     * back.
     */
    private class BannerAdapter(private val banners: List<Banner>, private val onClick: (Banner) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * A bare holder: the item's views are looked up again on each bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.storefront_banner_item, parent, false)) {}

        override fun getItemCount() = banners.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val banner = banners[position]
            holder.itemView.findViewById<TextView>(R.id.storefront_banner_title).text = banner.title
            holder.itemView.findViewById<ImageView>(R.id.storefront_banner_image).loadRemoteSource(banner.image)
            holder.itemView.setOnClickListener { onClick(banner) }
        }
    }

    /**
     * Shows each story as its title only.
     */
    private class StoryAdapter(private val stories: List<StoryEntity>, private val onClick: (StoryEntity) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The root of featured_article_item must be a TextView, since onBindViewHolder casts
         * itemView to one.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.featured_article_item, parent, false)) {}

        override fun getItemCount() = stories.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = stories[position].title
            // position is captured at bind, so the click reports the story at that index in this
            // row's fixed list.
            holder.itemView.setOnClickListener { onClick(stories[position]) }
        }
    }

    companion object {
        /** The list type StorefrontDataSource gives the recommendations it merges in. */
        private const val RECOMMENDATION_TYPE = "recommendation"
        /** The list kinds StorefrontPresenter.onViewAllClicked tells apart. */
        private const val ISSUE_LIST = 0
        private const val STORY_LIST = 1
        private const val RECOMMENDATION_LIST = 3
    }
}
