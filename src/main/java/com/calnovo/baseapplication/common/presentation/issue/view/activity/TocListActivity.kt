/*
 * Shows the table of contents of one issue as a staggered grid, loading it through an injected
 * TocPresenter. onCreate wires everything, then asks the presenter for the list by issue id; the
 * presenter answers through the TocView callbacks, which either fill the shared dataSet or lead to
 * onError. The same loadIssues call serves the first load, pull-to-refresh and the error view's
 * retry. Tapping a story hands its id, with the issue and publication ids read from the intent, to
 * the presenter to open it.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.ten.carcraftmag.R
import app.model.IssueToc
import app.model.IssueTocInfo
import com.calnovo.baseapplication.common.presentation.common.view.GridItemDecoration
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity2
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoToolbar
import com.calnovo.baseapplication.common.presentation.common.view.dialog.ProgressDialog
import com.calnovo.baseapplication.common.presentation.core.di.HomeView
import com.calnovo.baseapplication.common.presentation.core.di.component.DaggerTocListComponent
import com.calnovo.baseapplication.common.presentation.core.di.module.TocListModule
import com.calnovo.baseapplication.common.presentation.issue.view.TocPresenter
import com.calnovo.baseapplication.common.presentation.issue.view.TocView
import app.toc.adapter.TocStoryAdapter as IssueListTocRecyclerAdapter
import javax.inject.Inject

class TocListActivity : BaseActivity2(), HomeView, TocView,
    IssueListTocRecyclerAdapter.OnTocIssueClickListener {

    @Inject
    lateinit var presenter: TocPresenter

    /**
     * The adapter is created with this list; showTocList and hideTocList change it in place and
     * then call notifyDataSetChanged.
     */
    private val dataSet = ArrayList<IssueToc>()
    /**
     * Built lazily on first use, which is setupRecyclerView during onCreate.
     */
    private val adapter by lazy { IssueListTocRecyclerAdapter(this, dataSet, this) }
    private val progressDialog by lazy { ProgressDialog(this) }

    /**
     * -1 marks a missing extra; loadIssues treats an issueId of -1 as an error instead of
     * requesting it.
     */
    private var issueId: Int = -1
    private var publicationId: Int = -1

    /**
     * The order matters: the injector must run before any presenter call, and the ids must be read
     * before the toolbar and the first load. trackScreen is sent even when the ids are -1.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toc_list)
        initializeInjector()
        getIntentParams()
        setupToolbar()
        setupRecyclerView()
        setupSwipeToRefresh()

        loadIssues()
        presenter.trackScreen(issueId, publicationId)
    }

    override fun onNetworkError() {
        onError()
    }

    override fun onUnexpectedError() {
        onError()
    }

    /**
     * Drives both the shimmer placeholder and the swipe indicator; the null-safe lookups skip a
     * view the layout lacks.
     */
    override fun showLoading() {
        findViewById<ShimmerRecyclerView>(R.id.recycler_view)?.showShimmerAdapter()
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = true
    }

    override fun hideLoading() {
        findViewById<ShimmerRecyclerView>(R.id.recycler_view)?.hideShimmerAdapter()
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
    }

    override fun showProgressLoading() {
        progressDialog.show()
    }

    override fun hideProgressLoading() {
        progressDialog.dismiss()
    }

    /**
     * Replaces the whole list, so a refresh never appends; an empty items list leaves the grid
     * empty.
     */
    override fun showTocList(issueTocInformationList: IssueTocInfo) {
        with(dataSet) {
            clear()
            addAll(issueTocInformationList.items)
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * The story id comes from the tapped item, but the publication and issue ids are this
     * screen's, taken from the intent.
     */
    override fun onTocIssueClicked(view: View, issueToc: IssueToc, position: Int) {
        val publicationId = this.publicationId
        val issueId = this.issueId
        val storyId = issueToc.id

        val sourceScreen = getString(R.string.an_screen_issue_stories_list)
        val listName = getString(R.string.an_list_recent_issues)

        presenter.openStory(publicationId, issueId, storyId, listName, position, sourceScreen)
    }

    /**
     * Fills the lateinit presenter; calling any presenter method before this throws
     * UninitializedPropertyAccessException.
     */
    override fun initializeInjector() {
        DaggerTocListComponent
            .builder()
            .applicationComponent(applicationComponent)
            .activityModule(activityModule)
            .tocListModule(TocListModule(this))
            .build()
            .inject(this)
    }

    /**
     * Missing extras fall back to -1.
     */
    private fun getIntentParams() {
        issueId = intent.getIntExtra("EXTRA_ISSUE_ID", -1)
        publicationId = intent.getIntExtra("EXTRA_PUBLICATION_ID", -1)
    }

    private fun hideTocList() {
        dataSet.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * With no valid id this goes straight to the error path, whose retry calls this method again
     * and so ends in the same error.
     */
    private fun loadIssues() {
        if (issueId != -1) {
            presenter.getIssueTocInformationList(issueId)
        } else {
            onUnexpectedError()
        }
    }

    private fun setupToolbar() {
        findViewById<CalnovoToolbar>(R.id.toolbar).initialize(this)
            .setHomeIconVisibility(true)
            .setTitleVisibility(true)
            .setTitle(intent.getStringExtra("EXTRA_ISSUE_NAME"))
    }

    /**
     * A pull triggers a reload; showLoading and hideLoading switch the spinner on and off.
     */
    private fun setupSwipeToRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.setColorSchemeResources(R.color.colorAccent)
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            ?.setOnRefreshListener { loadIssues() }
    }

    private fun setupRecyclerView() {
        with(findViewById<ShimmerRecyclerView>(R.id.recycler_view)) {
            // For example, a value of 2 gives two vertical staggered columns.
            val columnCount = resources.getInteger(R.integer.articles_column_count)
            val gridLayoutManager = StaggeredGridLayoutManager(
                columnCount, StaggeredGridLayoutManager.VERTICAL
            )

            this.layoutManager = gridLayoutManager
            this.addItemDecoration(GridItemDecoration(this@TocListActivity, R.dimen.grid_item_margin))
            this.adapter = this@TocListActivity.adapter
        }
    }

    /**
     * Clears the old stories first, so the error view is not shown over stale items; its retry
     * reloads.
     */
    private fun onError() {
        hideTocList()

        findViewById<ViewStub>(R.id.viewstub_error_view)?.let {
            showNetworkErrorView(it, View.OnClickListener { loadIssues() })
        }
    }
}
