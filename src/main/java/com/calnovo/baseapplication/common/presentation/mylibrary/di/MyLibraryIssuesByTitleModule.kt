/*
 * Builds the issues-by-title actions presenter for one view from collaborators the caller
 * supplies. All library objects come in as arguments, so MyLibraryIssuesComponent decides where
 * each one comes from; this module only adds the view and the main-thread and IO schedulers.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.di

import app.cydenex.ArchiveStateUpdater
import app.cydenex.AycrCommonInteractor
import app.cydenex.IssueCheckoutUseCase
import app.cydenex.IssueManager
import app.cydenex.IssuesInteractor
import app.mylibrary.bookmarks.presenter.MyLibraryIssuesPresenter
import app.navigation.Navigator
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryIssueActionsPresenter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryIssueActionsView
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MyLibraryIssuesByTitleModule(private val view: MyLibraryIssueActionsView) {

    /**
     * Builds a new presenter on each call; MyLibraryIssuesComponent wraps this call so that one
     * component keeps a single instance.
     */
    fun provideMyLibraryIssueActionsPresenter(
        navigator: Navigator,
        issueManager: IssueManager,
        aycrCommonInteractor: AycrCommonInteractor,
        issuesInteractor: IssuesInteractor,
        checkoutInteractor: IssueCheckoutUseCase,
        archiveInteractor: ArchiveStateUpdater
    ): MyLibraryIssueActionsPresenter = MyLibraryIssuesPresenter(view, navigator, AndroidSchedulers.mainThread(),
        Schedulers.io(), issueManager, aycrCommonInteractor, issuesInteractor, checkoutInteractor, archiveInteractor)
}
