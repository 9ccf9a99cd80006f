/*
 * Base of the paged issue lists. The subclass supplies the presenter; this class wires the
 * toolbar, grid, adapter and swipe-to-refresh, and translates adapter and swipe events into
 * presenter calls. The presenter reports back through RecommendationsView: showData replaces the
 * list, addData appends a page, and the loading calls toggle a flag. Page requests are filtered by
 * two things: the loading flag and the last page number this screen already asked for.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.issue.subscription.BaseIssueListPresenter
import app.reader.base.common.presentation.issue.view.RecommendationsView
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoToolbar
import com.calnovo.baseapplication.common.presentation.common.view.custom.NpaGridLayoutManager
import com.calnovo.baseapplication.common.presentation.issue.view.adapter.IssueListAdapter
import com.calnovo.baseapplication.common.presentation.issue.view.component.IssueListComponent
import com.calnovo.baseapplication.common.presentation.issue.view.module.IssueListModule
import com.google.android.material.snackbar.Snackbar
import com.ten.carcraftmag.R
import core.app.base.common.presentation.common.view.AnalyticsTracker
import issue.model.IssueView

/**
 * A paged issue list (title from EXTRA_LIST_TITLE, list from EXTRA_ISSUE_LIST_IDENTIFIER): the
 * first page on start and on a swipe, the next page when the last row shows; a tap opens the issue.
 */
abstract class PresenterActivity : BaseActivity(), RecommendationsView {

    /**
     * Subclasses return their injected presenter. It is read from onCreate on, so injection must
     * complete before initializePresenter runs.
     */
    abstract val presenter: BaseIssueListPresenter<*>

    /**
     * The component is built lazily, at its first use, usually from a subclass's
     * initializeInjector. By then applicationComponent and activityModule must already be
     * available.
     */
    protected val component: IssueListComponent by lazy {
        IssueListComponent.builder()
            .applicationComponent(applicationComponent)
            .activityModule(activityModule)
            .issueListModule(IssueListModule(this))
            .build()
    }

    /**
     * Tapping a row opens that issue. Binding the last row calls nextPage, which may fire
     * repeatedly as rows rebind; the checks in nextPage absorb the repeats.
     */
    private val adapter = IssueListAdapter(::onIssueClicked) { nextPage() }
    /**
     * True between showRefreshLoading or showPaginationLoading and hideLoading. While it is true,
     * nextPage asks for nothing.
     */
    private var loading = false

    /**
     * The page last asked for. The presenter counts a page only once it has shown it, so a row
     * shown in between asks for no page twice.
     */
    private var askedPage = 0

    /**
     * The presenter is configured by initializePresenter before the first nextPage, so the first
     * page request already carries the list identifier.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_list)
        findViewById<CalnovoToolbar>(R.id.toolbar).initialize(this)
            .setHomeIconVisibility(true)
            .setTitleVisibility(true)
            .setTitle(intent.getStringExtra("EXTRA_LIST_TITLE") ?: "")
        with(findViewById<RecyclerView>(R.id.recycler_view)) {
            layoutManager = NpaGridLayoutManager(this@PresenterActivity, resources.getInteger(R.integer.issue_list_column_count))
            adapter = this@PresenterActivity.adapter
        }
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            // Page 1 counts as asked, so until the presenter's nextPageNum passes 1, no other
            // caller can request page 1 a second time.
            askedPage = 1
            presenter.refresh()
        }
        initializePresenter()
        nextPage()
    }

    /**
     * For example, with askedPage 2 and nextPageNum still 2 while page 2 loads, the call returns.
     * After the presenter shows page 2, nextPageNum becomes 3 and page 3 is requested once.
     */
    private fun nextPage() {
        if (loading || presenter.nextPageNum <= askedPage) return
        askedPage = presenter.nextPageNum
        presenter.getNextPageIssueList()
    }

    override fun onResume() {
        super.onResume()
        (this as? AnalyticsTracker)?.trackScreen()
    }

    /**
     * A missing list identifier extra is passed on as null.
     */
    open fun initializePresenter() {
        presenter.setPublicationListIdentifier(intent.getStringExtra("EXTRA_ISSUE_LIST_IDENTIFIER"))
    }

    /** The list's source label that a tap reports (the recommendations' scenario). */
    protected open val clickLabel: String? get() = null

    /** Reports a tap on an issue; position is the row, label the list's source label. */
    open fun trackClick(issueView: IssueView, issueListIdentifier: String, position: Int, label: String?) {
    }

    /**
     * The click is tracked before navigating, with the presenter's list identifier and this
     * screen's clickLabel.
     */
    private fun onIssueClicked(view: View, issueView: IssueView, position: Int) {
        trackClick(issueView, presenter.publicationListIdentifier, position, clickLabel)
        presenter.navigateToIssueDetail(view, issueView, getString(R.string.an_issue_list))
    }

    /**
     * The whole list is replaced and redrawn.
     */
    override fun showData(issues: List<IssueView>) {
        adapter.issues = issues
        adapter.notifyDataSetChanged()
    }

    /**
     * issues is the full list, so the count of new rows is its size minus the first new position.
     * For example, 20 old rows plus a page of 20 gives 40 − 20 = 20 rows inserted at 20.
     */
    override fun addData(issues: List<IssueView>, firstNewPosition: Int) {
        adapter.issues = issues
        adapter.notifyItemRangeInserted(firstNewPosition, issues.size - firstNewPosition)
    }

    /**
     * A refresh both blocks page requests and shows the swipe spinner.
     */
    override fun showRefreshLoading() {
        loading = true
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
    }

    /**
     * Pagination only blocks page requests; no spinner is shown.
     */
    override fun showPaginationLoading() {
        loading = true
    }

    /**
     * A single hide call covers both kinds of loading.
     */
    override fun hideLoading() {
        loading = false
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
    }

    /**
     * Errors appear as a snackbar over the list, and the rows already shown stay.
     */
    override fun onNetworkError() {
        Snackbar.make(findViewById(R.id.recycler_view), R.string.network_error, Snackbar.LENGTH_LONG).show()
    }

    override fun onUnexpectedError() {
        Snackbar.make(findViewById(R.id.recycler_view), R.string.unexpected_error, Snackbar.LENGTH_LONG).show()
    }
}
