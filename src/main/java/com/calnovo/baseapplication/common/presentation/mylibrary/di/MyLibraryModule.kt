/*
 * Builds the library tab presenter for one fragment. The navigator comes from a new FragmentModule
 * on the same fragment. The issues interactor and issue manager are wrapped in a new
 * IssuesRepositoryImpl, and a ReaderSettingsStore is built from the fragment's context, the SDK's
 * preferences and the user manager.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.di

import app.mylibrary.bookmarks.presenter.MyLibraryTabPresenter
import app.cydenex.ReaderSettingsStore
import app.shared.base.common.presentation.ui.view.component.ApplicationComponent
import app.ui.di.module.FragmentModule
import cydenex.issues.IssuesRepositoryImpl
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryPresenter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.MyLibraryFragment
import com.calnovo.sdk.CalnovoPro
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/** Builds the library tab's presenter from the application component's objects. */
class MyLibraryModule(private val fragment: MyLibraryFragment) {

    /**
     * requireContext throws IllegalStateException if the fragment is not attached, so call this
     * only once it has a context. Each call builds a new presenter, repository and settings store.
     */
    fun provideMyLibraryPresenter(app: ApplicationComponent): MyLibraryPresenter = MyLibraryTabPresenter(fragment,
        FragmentModule(fragment).navigator(), AndroidSchedulers.mainThread(), Schedulers.io(), app.userManagerRepository(),
        IssuesRepositoryImpl(app.issuesInteractor(), app.issueManager()), app.issueManager(), app.issueCheckoutUseCase(), app.archiveStateUpdater(), app.aycrCommonInteractor(),
        ReaderSettingsStore(fragment.requireContext(), CalnovoPro.sdk().preferences, app.userManagerRepository()))
}
