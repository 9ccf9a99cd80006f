/*
 * Builds the bookmarks presenter for one bookmarks view. Each call creates a new presenter from
 * the application component's bookmark, interactor, issue and analytics objects, the activity
 * module's navigator, and main-thread and IO schedulers.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.di

import app.mylibrary.bookmarks.presenter.BookmarksPresenter
import app.shared.base.common.presentation.ui.view.component.ApplicationComponent
import app.shared.base.common.presentation.ui.view.module.ActivityModule
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryBookmarksPresenter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryBookmarksView
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/** Builds the bookmarks presenter from the application component's objects. */
class MyLibraryBookmarksModule(private val view: MyLibraryBookmarksView) {

    /**
     * Returns the concrete BookmarksPresenter as a MyLibraryBookmarksPresenter, so callers see
     * only the view-facing type.
     */
    fun provideBookmarksPresenter(app: ApplicationComponent, activityModule: ActivityModule): MyLibraryBookmarksPresenter =
        BookmarksPresenter(app.bookmarkRepository(), app.aycrCommonInteractor(), view, AndroidSchedulers.mainThread(),
            Schedulers.io(), activityModule.navigator(), app.issueManager(), app.analyticsRepository())
}
