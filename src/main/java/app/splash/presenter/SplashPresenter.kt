/*
 * Drives the splash screen. getInitialData runs the interactor's initial-data check on the
 * subscribe scheduler and delivers results on the observe scheduler. It registers the subscription
 * with the base presenter, so onLoadingCancelled can drop it. When the check completes, the
 * onboarding flags choose between onboarding and home, and home depends on whether the view was
 * opened from a push notification. Each of these navigations closes the splash screen afterwards,
 * and errors show either an invalid-version dialog or a retry dialog.
 */
package app.splash.presenter

import com.calnovo.baseapplication.common.domain.exception.AndroidVersionException
import app.cydenex.OnboardingState
import cydenex.issues.DefaultSubscriber
import app.navigation.Navigator
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter
import com.calnovo.baseapplication.common.presentation.splash.view.activity.SplashView
import rx.Scheduler
import javax.inject.Inject

class SplashPresenter @Inject constructor(
        private val view: SplashView,
        private val splashInteractor: OnboardingState,
        observeOnScheduler: Scheduler,
        subscribeOnScheduler: Scheduler,
        private val navigator: Navigator) :
        BasePresenter(observeOnScheduler, subscribeOnScheduler), SplashContract {

    override fun clickOnCancel() {
        navigator.closeScreen()
    }

    override fun getInitialData() {
        addSubscription(
                splashInteractor.checkInitialData()
                        .observeOn(observeOnScheduler)
                        .subscribeOn(subscribeOnScheduler)
                        .subscribe(object : DefaultSubscriber<Boolean>() {
                            // Only completion triggers navigation, and any emitted Boolean is
                            // ignored. Without onboarding cards, home is chosen whether or not
                            // onboarding was seen.
                            override fun onCompleted() {
                                if (splashInteractor.hasOnboardingCards()) {
                                    if (splashInteractor.hasSeenOnboarding()) {
                                        navigateToHome()
                                    } else {
                                        navigateToOnboarding()
                                    }
                                } else {
                                    navigateToHome()
                                }
                            }

                            override fun onError(exception: Throwable) {
                                super.onError(exception)

                                // An AndroidVersionException gets the version dialog, and every
                                // other error gets the retry dialog, after the base subscriber has
                                // handled it.
                                when (exception) {
                                    is AndroidVersionException -> view.showInvalidVersionDialog()
                                    else -> showRetryDialog()
                                }
                            }
                        }))
    }

    private fun navigateToHome() {
        if (view.isOpenedFromPushNotification()) {
            navigator.navigateToHomeAndSelectLibraryTab()
        } else {
            navigator.navigateToDefaultTab()
        }
        // Runs after the navigation call, so the splash screen is closed only once the next screen
        // has been requested.
        navigator.closeScreen()
    }

    private fun navigateToOnboarding() {
        navigator.navigateToOnboarding()
        navigator.closeScreen()
    }

    override fun navigateToPlayStore() {
        navigator.navigateToPlayStore()
    }

    override fun onLoadingCancelled() {
        unSubscribeRX()
    }

    private fun showRetryDialog() {
        view.showRetryDialog()
    }
}
