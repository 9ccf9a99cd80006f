/*
 * Decides how the issue list view refreshes: after a title publication id is set, it loads that
 * publication's issues, and before that it reloads the whole list.
 */
package app.mylibrary.bookmarks.presenter

import com.calnovo.baseapplication.common.presentation.mylibrary.view.issues.ListPresenter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.issues.ListView

class IssueListPresenter (
    private val view: ListView
) : ListPresenter {

    /**
     * Stays null until setTitlePublicationId is called, and nothing here clears it afterwards.
     */
    private var titlePublicationId: Int? = null

    override fun refreshList() {
        when {
            titlePublicationId != null -> view.loadPublicationByTitleIssues(titlePublicationId!!)
            else -> view.reloadIssues()
        }
    }

    override fun setTitlePublicationId(titlePublicationId: Int) {
        this.titlePublicationId = titlePublicationId
    }

}
