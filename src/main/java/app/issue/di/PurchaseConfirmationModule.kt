/*
 * Supplies the purchase confirmation presenter to PurchaseConfirmationComponent, which passes in
 * the application-wide dependencies and the navigator. The module itself holds only the view it
 * was constructed with.
 */
package app.issue.di

import analytics.repository.AnalyticsRepository
import app.cydenex.ErrorReporter
import app.cydenex.IssuePurchaseRepository
import app.cydenex.PaymentProfileInteractor
import app.cydenex.ProductPriceInteractor
import app.issue.contract.PurchaseConfirmationContract
import app.issue.contract.PurchaseConfirmationView
import app.issue.subscription.PurchaseConfirmationPresenter
import app.library.user.UserManagerRepository
import app.navigation.Navigator
import app.purchase.PurchaseManager
import app.repository.regions.RegionsRepository
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PurchaseConfirmationModule(private val view: PurchaseConfirmationView) {

    /**
     * Builds a new presenter on each call. It adds a PurchaseManager wrapping the same purchase
     * repository the presenter receives, and passes the Android main-thread and io schedulers in
     * that order. The component memoizes the result, so one module yields one presenter.
     */
    fun providePurchaseConfirmationPresenter(
        purchaseRepository: IssuePurchaseRepository, paymentProfileInteractor: PaymentProfileInteractor,
        userManagerRepository: UserManagerRepository, configurationRepository: ConfigurationRepository,
        productPriceInteractor: ProductPriceInteractor, errorReporter: ErrorReporter, navigator: Navigator,
        analyticsRepository: AnalyticsRepository, regionsRepository: RegionsRepository
    ): PurchaseConfirmationContract = PurchaseConfirmationPresenter(
        view, purchaseRepository, paymentProfileInteractor, userManagerRepository, configurationRepository,
        PurchaseManager(purchaseRepository), productPriceInteractor, errorReporter, AndroidSchedulers.mainThread(),
        Schedulers.io(), navigator, analyticsRepository, regionsRepository
    )
}
