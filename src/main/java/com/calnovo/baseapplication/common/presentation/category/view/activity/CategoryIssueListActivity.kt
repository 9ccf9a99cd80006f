/*
 * Supplies an injected issue-list presenter to PresenterActivity, which drives the screen through
 * it.
 */
package com.calnovo.baseapplication.common.presentation.category.view.activity

import app.data.api.model.Issue
import app.issue.subscription.BaseIssueListPresenter
import com.calnovo.baseapplication.common.presentation.issue.view.activity.PresenterActivity
import javax.inject.Inject

/**
 * The issues of one category (EXTRA_ISSUE_LIST_IDENTIFIER), page by page.
 */
class CategoryIssueListActivity : PresenterActivity() {

    @Inject
    lateinit var categoryIssueListPresenter: BaseIssueListPresenter<List<Issue>>

    /**
     * This reads the lateinit field, so it must not be used before initializeInjector has run.
     */
    override val presenter: BaseIssueListPresenter<List<Issue>>
        get() = categoryIssueListPresenter

    /**
     * super runs first, and only then is this activity injected through component, which fills the
     * presenter field.
     */
    override fun initializeInjector() {
        super.initializeInjector()
        component.inject(this)
    }
}
