/*
 * Builds the free-issue presenter as an IssuePurchasePresenter bound to the view given to the
 * module. The presenter gets the io and main-thread schedulers, the navigator and repositories,
 * and a PurchaseManager made from the same purchase repository argument.
 */
package app.core.base.common.ui.framework.di.module

import app.core.base.common.ui.issue.freepurchase.FreePurchasePresenter
import app.core.base.common.ui.issue.freepurchase.FreePurchaseView
import app.cydenex.CountryCurrencyInteractor
import app.cydenex.IssueManager
import app.cydenex.IssuePurchaseRepository
import app.issue.subscription.IssuePurchasePresenter
import app.library.user.UserManagerRepository
import app.navigation.Navigator
import app.purchase.PurchaseManager
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The view is fixed when the module is made, so every presenter it provides reports to that one
 * view.
 */
class FreePurchaseModule(private val view: FreePurchaseView) {

    /**
     * Each call creates a new presenter and a new PurchaseManager. FreePurchaseComponent calls it
     * only once per component because its provider is memoised.
     */
    fun provideFreePurchasePresenter(
        purchaseRepository: IssuePurchaseRepository, issueManager: IssueManager,
        countryCurrencyInteractor: CountryCurrencyInteractor, navigator: Navigator,
        userManagerRepository: UserManagerRepository, configurationRepository: ConfigurationRepository
    ): FreePurchasePresenter = IssuePurchasePresenter(
        view, purchaseRepository, issueManager, countryCurrencyInteractor, Schedulers.io(),
        AndroidSchedulers.mainThread(), navigator, userManagerRepository, configurationRepository,
        PurchaseManager(purchaseRepository)
    )
}
