/*
 * Turns a click on a category view into a request to the given activity's presenter to open that
 * category for the issue held by this listener.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.view.View
import issue.model.IssueCategory
import issue.model.IssueDetailView

class CategoryClickListener constructor(
        private val issueDetailView: IssueDetailView,
        private val category: IssueCategory,
        private val activity: MagazineProfileActivity,
        private val shouldShowMoreInfo: Boolean) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The category id and title go as they are, while the issue and publication ids are passed
        // as strings, so 42 becomes "42".
        activity.presenter.openIssueCategory(category.id,
                category.title,
                issueDetailView.issueId.toString(),
                issueDetailView.publicationId.toString())
    }
}
