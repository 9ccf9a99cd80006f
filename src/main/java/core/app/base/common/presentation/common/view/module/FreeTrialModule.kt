/*
 * Creates the free-trial presenter around the view given to the constructor, with the caller's
 * navigator and subscription repository; results are observed on the Android main thread while the
 * work subscribes on RxJava's io scheduler.
 */
package core.app.base.common.presentation.common.view.module

import app.cydenex.SubscriptionRepository
import app.navigation.Navigator
import core.app.base.common.presentation.issue.bundle.FreeTrialPresenter
import core.app.base.common.presentation.issue.bundle.FreeTrialView
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FreeTrialModule(private val view: FreeTrialView) {

    fun provideFreeTrialPresenter(navigator: Navigator, subscriptionRepository: SubscriptionRepository) =
        FreeTrialPresenter(view, navigator, subscriptionRepository, AndroidSchedulers.mainThread(), Schedulers.io())
}
