/*
 * Backs the account tab: it loads the email for the list, routes each row's tap to the navigator,
 * and forwards analytics clicks and the session-tracking opt-out. Rows that depend on the user or
 * on device details run through two helpers, ifSignedIn and withDeviceInfo. Every background load
 * is wrapped in showLoading and hideLoading and is registered with the base presenter through
 * addSubscription.
 */
package app.settings.presenter

import android.util.SparseArray
import app.cydenex.AppStateInteractor
import app.navigation.Navigator
import com.app.base.common.domain.repository.localytics.LocalyticsRepository
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter
import rx.Scheduler
import settings.model.SettingItem

/**
 * The account tab: the signed-in email for the list, and the screen each row opens. The profile
 * and payment rows ask a guest to sign in first.
 */
class SettingsPresenter(private val view: SettingsView,
                        private val errorView: ErrorView,
                        private val appStateInteractor: AppStateInteractor,
                        private val navigator: Navigator,
                        private val localyticsRepository: LocalyticsRepository,
                        observeOn: Scheduler, subscribeOn: Scheduler) : BasePresenter(observeOn, subscribeOn) {

    fun initData() {
        view.showLoading()
        // A missing user, an empty stream or an error each become an empty email, so the single
        // callback always arrives and always hides the loading state.
        addSubscription(appStateInteractor.userInformation
            .map { it?.email ?: "" }
            .firstOrDefault("")
            .onErrorReturn { "" }
            .subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
            .subscribe { email ->
                view.hideLoading()
                // A guest gets an empty email even if one was loaded, which makes the list show
                // the sign-in row.
                view.initializeSettingsList(if (appStateInteractor.isUserLogged) email else "")
            })
    }

    fun getSettingItems(): List<SettingItem> = appStateInteractor.settingsItem

    fun clickOnUserProfile() = ifSignedIn { navigator.navigateToUserProfile() }

    fun clickOnPaymentInformation() = ifSignedIn { navigator.navigateToPaymentSummary(view.getSourceScreen()) }

    fun clickOnRestorePurchases() = navigator.navigateToRestorePurchases()

    fun clickOnPreferences() = navigator.navigateToPreferences()

    fun clickOnInternationalStores() = navigator.navigateToInternationalStore()

    fun clickOnHowToNavigate() = navigator.navigateToHowTo()

    fun clickOnFaqs() = withDeviceInfo { navigator.navigateToHelp(it) }

    fun clickOnContactUs() {
        // A configured URL wins; otherwise the email route loads device details first.
        if (appStateInteractor.hasContactUsUrl()) navigator.navigateToContactUsUrl()
        else withDeviceInfo { navigator.navigateToContactUsEmail(it) }
    }

    fun clickOnLegalInformation() = navigator.navigateToLegalInformation()

    fun disableLocalytics() {
        localyticsRepository.disableSessionTracking()
        view.showLocalyticsDisabled()
    }

    /**
     * Without params, null is passed.
     */
    fun trackAnalyticsClick(nameResource: Int) = appStateInteractor.trackAnalyticsClick(nameResource, null)

    fun trackAnalyticsClick(nameResource: Int, params: SparseArray<String>) =
        appStateInteractor.trackAnalyticsClick(nameResource, params)

    private fun ifSignedIn(action: () -> Unit) {
        // A guest is instead sent to sign in for a result, with the view's title and source
        // screen.
        if (appStateInteractor.isUserLogged) action()
        else navigator.navigateToSignInForResult(view.getSignInTitle(), view.getSourceScreen())
    }

    private fun withDeviceInfo(action: (app.device.model.DeviceInfo) -> Unit) {
        view.showLoading()
        addSubscription(appStateInteractor.getDeviceMetadata()
            .subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
            .subscribe({ view.hideLoading(); action(it) }, { view.hideLoading(); errorView.onUnexpectedError() }))
    }
}
