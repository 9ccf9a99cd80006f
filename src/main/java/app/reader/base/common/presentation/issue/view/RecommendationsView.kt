package app.reader.base.common.presentation.issue.view

import issue.model.IssueView

/** A paged issue list screen: the first page, the pages after it, loading and errors. */
interface RecommendationsView {

    fun showData(issues: List<IssueView>)

    /** issues is the whole list; the new ones start at firstNewPosition. */
    fun addData(issues: List<IssueView>, firstNewPosition: Int)

    fun showRefreshLoading()

    fun showPaginationLoading()

    fun hideLoading()

    fun onNetworkError()

    fun onUnexpectedError()
}
