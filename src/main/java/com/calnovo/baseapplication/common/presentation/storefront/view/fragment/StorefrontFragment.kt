/*
 * Hosts the shop tab and serves as the presenter's view. onCreateView builds a fresh
 * StorefrontComponent and injects the presenter. onViewCreated wires the adapter, swipe-to-refresh
 * and retry to it and starts the first load, and onDestroyView cancels loading and drops the
 * adapter. Every view callback looks its views up again and does nothing while the fragment has no
 * view.
 */
package com.calnovo.baseapplication.common.presentation.storefront.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.storefront.presenter.StorefrontPresenter
import app.ui.di.module.FragmentModule
import com.calnovo.baseapplication.common.domain.model.StorefrontElement
import com.calnovo.baseapplication.common.domain.model.StoryEntity
import com.calnovo.baseapplication.common.presentation.common.view.fragment.BaseFragment
import com.calnovo.baseapplication.common.presentation.core.di.HomeView
import com.calnovo.baseapplication.common.presentation.storefront.di.StorefrontComponent
import com.calnovo.baseapplication.common.presentation.storefront.di.StorefrontModule
import com.calnovo.baseapplication.common.presentation.storefront.view.StorefrontView
import com.calnovo.baseapplication.common.presentation.storefront.view.adapter.StorefrontAdapter
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.ten.carcraftmag.R

/**
 * The shop tab: the storefront's banners and issue lists.
 */
class StorefrontFragment : BaseFragment(), StorefrontView, HomeView {

    /**
     * Set by inject in initializeInjector, which must run before onViewCreated reads it;
     * onCreateView ensures that order.
     */
    lateinit var presenter: StorefrontPresenter

    /**
     * Null before onViewCreated and after onDestroyView, so list updates outside that span are
     * dropped.
     */
    private var adapter: StorefrontAdapter? = null

    override fun initializeInjector() {
        StorefrontComponent.builder()
            .applicationComponent((requireActivity().application as CalnovoApplication).applicationComponent)
            .fragmentModule(FragmentModule(this))
            .storefrontModule(StorefrontModule(this))
            .build()
            .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Runs on every view creation, so a recreated view gets a new component and a new
        // presenter.
        initializeInjector()
        return inflater.inflate(R.layout.fragment_storefront, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = StorefrontAdapter(presenter, getString(R.string.storefront_source_screen))
        view.findViewById<RecyclerView>(R.id.storefront_recycler).apply {
            layoutManager = LinearLayoutManager(context)
            // The label is needed because inside apply a bare adapter names the RecyclerView's own
            // property.
            adapter = this@StorefrontFragment.adapter
        }
        view.findViewById<SwipeRefreshLayout>(R.id.storefront_swipe_refresh)
            .setOnRefreshListener { presenter.onSwipedToRefresh() }
        view.findViewById<View>(R.id.storefront_retry).setOnClickListener { presenter.onClickRetryButton() }
        // Each new view loads the storefront again.
        presenter.loadStorefront()
    }

    fun refresh() {
        // Without a view the call is skipped; the next onViewCreated loads anyway.
        if (view != null) presenter.loadStorefront()
    }

    override fun showLoading() {
        // The swipe layout's spinner is the loading indicator for every load, not only for swipes.
        view?.findViewById<SwipeRefreshLayout>(R.id.storefront_swipe_refresh)?.isRefreshing = true
    }

    override fun hideLoading() {
        view?.findViewById<SwipeRefreshLayout>(R.id.storefront_swipe_refresh)?.isRefreshing = false
    }

    override fun loadStorefrontLists(storefrontElements: List<StorefrontElement>) {
        // Arriving data hides any error panel left from a failed load.
        view?.findViewById<View>(R.id.storefront_error)?.visibility = View.GONE
        adapter?.setElements(storefrontElements)
    }

    override fun onNetworkError() = showError(R.string.storefront_network_error)

    override fun onUnexpectedError() = showError(R.string.unexpected_error)

    private fun showError(messageId: Int) {
        val root = view ?: return
        root.findViewById<TextView>(R.id.storefront_error_message).setText(messageId)
        // The panel stays visible until loadStorefrontLists hides it again.
        root.findViewById<View>(R.id.storefront_error).visibility = View.VISIBLE
    }

    override fun showBlockingProgress() {
        view?.findViewById<View>(R.id.storefront_blocking_progress)?.visibility = View.VISIBLE
    }

    override fun hideBlockingProgress() {
        view?.findViewById<View>(R.id.storefront_blocking_progress)?.visibility = View.GONE
    }

    /**
     * Story errors reuse the list error panel and messages; the story itself is not shown.
     */
    override fun onGetStoryNetworkError(storyEntity: StoryEntity) = showError(R.string.storefront_network_error)

    override fun onGetStoryUnexpectedError(storyEntity: StoryEntity) = showError(R.string.unexpected_error)

    override fun onDestroyView() {
        // Cancels loading for this view before the adapter is dropped.
        presenter.onLoadingCancelled()
        adapter = null
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = StorefrontFragment()
    }
}
