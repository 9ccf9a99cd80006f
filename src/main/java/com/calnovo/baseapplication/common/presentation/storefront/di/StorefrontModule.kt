/*
 * Supplies the shop tab's presenter, with the fragment it holds as the presenter's view. It also
 * passes main-thread and IO schedulers, and the reader's coroutine dispatchers taken from the
 * SDK's singleton component.
 */
package com.calnovo.baseapplication.common.presentation.storefront.di

import app.cydenex.IssueManager
import app.cydenex.RecommendationTracker
import app.cydenex.StorefrontInteractor
import app.navigation.Navigator
import app.storefront.presenter.StorefrontPresenter
import com.calnovo.baseapplication.common.presentation.storefront.view.fragment.StorefrontFragment
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class StorefrontModule(private val fragment: StorefrontFragment) {

    /**
     * Builds a new presenter on every call; StorefrontComponent's provider makes sure it is called
     * only once per component.
     */
    fun provideStorefrontPresenter(
        storefrontInteractor: StorefrontInteractor,
        navigator: Navigator,
        issueManager: IssueManager,
        recommendationTracker: RecommendationTracker
    ) = StorefrontPresenter(
        storefrontInteractor, fragment, navigator, issueManager, recommendationTracker,
        AndroidSchedulers.mainThread(), Schedulers.io(),
        ApplicationComponentSingleton.getApplicationComponent().readerCoroutinesDispatchers()
    )
}
