/*
 * Lists a publication's issues of one classification, taken from the intent, page by page.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import app.issue.subscription.PublicationIssueListPresenter
import javax.inject.Inject

/**
 * A publication's recent or special issues (EXTRA_ISSUE_CLASSIFICATION 0 or other), page by page.
 */
class PublicationIssueListActivity : PresenterActivity() {

    @Inject
    lateinit var publicationIssueListPresenter: PublicationIssueListPresenter

    override val presenter: PublicationIssueListPresenter
        get() = publicationIssueListPresenter

    /**
     * The component injects publicationIssueListPresenter, which the presenter property returns
     * from then on.
     */
    override fun initializeInjector() {
        super.initializeInjector()
        component.inject(this)
    }

    override fun initializePresenter() {
        super.initializePresenter()
        // The classification is set after the base sets the list identifier. A missing extra
        // defaults to 0.
        presenter.classification = intent.getIntExtra("EXTRA_ISSUE_CLASSIFICATION", 0)
    }
}
