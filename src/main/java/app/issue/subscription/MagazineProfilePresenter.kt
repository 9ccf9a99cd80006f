/*
 * Runs the issue-profile screen: it loads an issue's details, shows its issue and subscription
 * state, and drives every purchase, checkout, reading and analytics action the screen offers.
 * Loading starts with getIssueDetail, whose result goes through showIssueDetail; that sets
 * issueDetailView and campaignCode, which almost every other method then reads. A purchase is
 * split across calls: handleGooglePurchase saves skuToBeBought and selectedPurchaseMode, and the
 * billing result comes back later through processBillingSuccessFlow, which posts the order and
 * then checks the entitlement. Rx chains subscribe on one scheduler, observe on another and are
 * passed to addSubscription; tracking and recommendation work runs through launchTask.
 */
package app.issue.subscription

import android.util.Log
import android.util.SparseArray
import android.view.View
import analytics.repository.AnalyticsRepository
import app.data.billing.PurchaseDto
import app.api.entitlement.dto.AccessType
import data.remote.model.dto.IssueOrPublication
import app.data.dto.OrderResult
import app.domain.model.IssueListResponse
import app.issue.contract.IssueDetailPresenter
import app.issue.contract.MagazineProfileView
import issue.model.IssueDetailView
import issue.model.IssueView
import issue.model.OrderResultView
import issue.model.PriceView
import issue.model.ProductView
import issue.model.SubscriptionView
import app.issue.subscription.PurchaseConstants.DEFAULT_PAGINATION_VALUE
import app.issue.subscription.PurchaseConstants.PLING_PACKAGE
import app.issue.subscription.PurchaseConstants.RECOMMENDATIONS_LIMIT
import app.issue.subscription.PurchaseConstants.SCENARIO_ID
import app.issue.subscription.PurchaseConstants.TAG
import app.issue.subscription.PurchaseConstants.ZU_PACKAGE
import app.issue.subscription.PurchaseModeResolver.PurchaseMode
import app.issue.subscription.PurchaseModeResolver.PurchaseMode.FREE_PURCHASE
import app.issue.subscription.PurchaseModeResolver.PurchaseMode.SINGLE_PURCHASE
import app.issue.subscription.PurchaseModeResolver.PurchaseMode.SUBSCRIPTION_PURCHASE
import app.cydenex.IssueManager
import app.cydenex.IssuePurchaseRepository
import app.cydenex.IssueRepository2
import app.cydenex.IssueReaderState as IssueState
import app.cydenex.IssueStatus
import app.cydenex.RecommendationTracker
import app.cydenex.StoreSessionRepository
import com.android.billingclient.api.BillingClient
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository as ConfigurationRepository2
import app.repository.iap.GoogleIapRepository
import app.library.user.UserManagerRepository
import app.navigation.Navigator
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter
import app.ui.helpers.ErrorClassifier
import app.ui.helpers.formatPrice
import app.purchase.PurchaseManager
import app.navigation.util.StringUtils
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.issue.view.custom.SubscriptionOption
import com.calnovo.sdk.common.ReaderCoroutineDispatchers
import com.calnovo.sdk.common.launchTask
import java.util.Date
import rx.Observable
import rx.Scheduler
import rx.functions.Func1
import rx.lang.kotlin.subscribeBy

/**
 * Presenter behind both MagazineProfileView and IssueDetailPresenter. The two schedulers go to
 * BasePresenter, which exposes them as subscribeOnScheduler and observeOnScheduler for the chains
 * below. The repositories passed in are used only through the calls shown here.
 */
class MagazineProfilePresenter(private val view: MagazineProfileView,
                               private val magazineProfileInteractor: IssueRepository2,
                               private val googleInAppPurchaseInteractor: StoreSessionRepository,
                               internal val googleIapRepository: GoogleIapRepository,
                               private val purchaseConfirmationInteractor: IssuePurchaseRepository,
                               private val purchaseManager: PurchaseManager,
                               private val userManagerRepository: UserManagerRepository,
                               private val configurationRepository: ConfigurationRepository2,
                               observeScheduler: Scheduler,
                               subscribeScheduler: Scheduler,
                               private val navigator: Navigator,
                               private val calnovoAnalyticsRepository: AnalyticsRepository,
                               private val calnovoSdkInteractor: IssueManager,
                               private val recommendationsInteractor: RecommendationTracker,
                               private val coroutineDispatchers: ReaderCoroutineDispatchers)
    : BasePresenter(observeScheduler, subscribeScheduler), IssueDetailPresenter {

    /**
     * Set only in showIssueDetail. Methods that read it without an isInitialized check throw
     * UninitializedPropertyAccessException if they run before an issue detail has loaded; the
     * open*, dialog-option and card-tracking handlers guard against this, the purchase handlers do
     * not.
     */
    private lateinit var issueDetailView: IssueDetailView
    /**
     * Becomes true when a store-priced option or the TrialWithIap status carries a free trial, and
     * nothing here sets it back to false. It makes doGoogleSubscription use FREE_PURCHASE instead
     * of SUBSCRIPTION_PURCHASE and is passed to the options dialog.
     */
    private var hasFreeTrialOption = false
    /**
     * Set with each loaded detail; an empty code means no campaign. It chooses between the plain
     * and the campaign-code purchase-summary navigations and is sent as the banner campaign id in
     * trackClickSubscription.
     */
    private lateinit var campaignCode: String
    // SKU product that will be bought by user (directly or by popup selection)
    private var skuToBeBought: String? = null
    /**
     * Options priced by the store, cached by handleGoogleMultiSubscription. While it is null, the
     * options dialogs build their list from catalog prices instead, through
     * getSubscriptionOptions.
     */
    private var subscriptionOptions: List<SubscriptionOption>? = null
    /**
     * Integer mode of the purchase sent to billing. onGooglePurchaseUpdated uses it to decide what
     * was bought, and resetPurchaseItemSelected puts it back to NONE_PURCHASE after a validated
     * entitlement, so a purchase reported with NONE selected posts no order.
     */
    private var selectedPurchaseMode: Int = PurchaseMode.NONE_PURCHASE.mode
    /**
     * Read once, on first use, and kept afterwards; most lookups in this class call
     * getCurrentDistributionPlatform() again each time instead.
     */
    private val distributionPlatform by lazy { configurationRepository.getCurrentDistributionPlatform() }


    ///////////////////////////////////////////////////////////////////////////
    // Subscription

    private fun doClassicSubscription() {
        // This local shadows the lazy property and is fetched fresh for the free-issue check.
        val distributionPlatform = configurationRepository.getCurrentDistributionPlatform()
        // A free publication is ordered directly, with no summary screen in between.
        if (issueDetailView.isFreeIssue(distributionPlatform)) {
            makeSubscriptionToFreePublication()
        } else {
            // The second argument is false here and true in onClickSinglePurchase, so it marks a
            // subscription rather than a single-issue purchase.
            if (campaignCode.isNotEmpty()) {
                navigator.navigateToPurchaseSummaryWithCampaignCode(issueDetailView, false, campaignCode)
            } else {
                navigator.navigateToPurchaseSummary(issueDetailView, false)
            }
        }

    }

    /**
     * Uses FREE_PURCHASE when a trial was found, otherwise SUBSCRIPTION_PURCHASE. With several
     * subscriptions it shows the options dialog, with the IAP flag fixed to true. With one
     * subscription it goes straight to billing with that subscription's price SKU for the current
     * platform.
     */
    private fun doGoogleSubscription() {
        val purchaseMode = if (hasFreeTrialOption) FREE_PURCHASE else SUBSCRIPTION_PURCHASE
        if (isMultipleSubscription()) {
            val hasCustomPrivacyPolicy = configurationRepository.getCustomPrivacyPolicyUrl().isNotEmpty()
            val hasCustomTermsConditions = configurationRepository.getCustomTermsAndConditionsUrl().isNotEmpty()

            // Store-priced options are used when cached; otherwise the catalog prices are used,
            // tagged with the chosen mode.
            val subOptions = subscriptionOptions ?: getSubscriptionOptions(issueDetailView, purchaseMode)

            view.showMagazineSubscriptionOptions(subOptions, hasCustomTermsConditions, hasCustomPrivacyPolicy,
                    true, hasFreeTrialOption)
        } else {
            // The single subscription's price for the current platform supplies the SKU handed to
            // billing.
            val priceView = issueDetailView.getSubscriptionPriceView(configurationRepository.getCurrentDistributionPlatform())
            handleGooglePurchase(purchaseMode, priceView.sku)
        }
    }

    /**
     * Asks the repository for a pair of issue state and subscription state, and presents each
     * emission on the observe scheduler. The multiple-subscription flag defaults to false, as in
     * the checkout reloads. Any failure goes to handleError, which picks the forbidden-download,
     * network or unexpected message.
     */
    private fun getIssueStatus(userId: Long, publication: Int, issueId: Int, priceView: PriceView?,
                               subscription: SubscriptionView?, isMultipleSubscription: Boolean = false) {
        val statusSubscription = magazineProfileInteractor
                .getIssueStatus(userId, publication, issueId, priceView, subscription, isMultipleSubscription)
                .observeOn(observeOnScheduler)
                .subscribeOn(subscribeOnScheduler)
                .subscribeBy(
                        onNext = { (issueState, subscriptionState) ->
                            if (subscriptionState is IssueStatus.LoadingState) {
                                // A LoadingState subscription means the store prices still have to
                                // be fetched. handleGoogleMultiSubscription fetches them and
                                // presents issueState only after they arrive, so on that path the
                                // issue buttons wait for the prices.
                                handleGoogleMultiSubscription(issueState)
                            } else {
                                // The subscription state is presented before the issue state; both
                                // write to the same view.
                                presentSubscriptionStatus(subscriptionState)
                                presentIssueStatus(issueState)
                            }
                        },
                        onError = {
                            Log.e(TAG, "Error uploading issue status", it)
                            handleError(it)
                        }
                )
        addSubscription(statusSubscription)
    }

    /**
     * Builds one dialog option from a subscription view. A non-null description, such as a store
     * title, replaces the product's own description. The SKU comes from the first price, and the
     * selected flag always starts as false. The default empty freeTrialPeriod marks an option
     * without a trial, because getFreeTrialOptionsIn drops null or empty periods.
     */
    internal fun mapSubscriptionOption(subscription: SubscriptionView,
                                      purchaseMode: PurchaseModeResolver.PurchaseMode,
                                      displayPrice: Double,
                                      currencyCode: String,
                                      freeTrialPeriod: String = "",
                                      description: String? = null): SubscriptionOption {
        return SubscriptionOption(
                subscription.productId,
                description ?: subscription.product.description,
                currencyCode,
                displayPrice,
                false,
                subscription.prices[0]?.sku,
                purchaseMode.mode,
                freeTrialPeriod
        )
    }

    /**
     * Judged from the mapped subscription views. showIssueDetail instead counts the raw
     * subscription DTOs when it builds the status request.
     */
    private fun isMultipleSubscription() = issueDetailView.subscriptionViews.size > 1

    /**
     * filterTo fills the new list and returns that same list. The result holds only the options
     * whose trial period is neither null nor empty, and its size picks the button shown in
     * handleGoogleMultiSubscription.
     */
    private fun getFreeTrialOptionsIn(optionsList: List<SubscriptionOption>): List<SubscriptionOption> {
        val freeTrialOptions: MutableList<SubscriptionOption> = mutableListOf()

        return optionsList.filterTo(freeTrialOptions) { !it.freeTrialPeriod.isNullOrEmpty() }
    }

    /**
     * Needs at least one option, because optionsList[0] throws on an empty list. The comparison
     * uses <=, so among equal lowest prices the last one supplies the formatted text. For example,
     * prices 4.99, 2.99 and 2.99 return the third option's 2.99, formatted with that option's
     * currency code.
     */
    private fun getMinimumPriceOptionsIn(optionsList: List<SubscriptionOption>): String {
        var minPrice = optionsList[0].price
        var minStringPrice = ""
        optionsList.forEach {
            if (it.price <= minPrice) {
                minPrice = it.price
                minStringPrice = it.currencyCode.formatPrice(it.price)
            }
        }
        return minStringPrice
    }

    /**
     * Turns each subscription view into a store-priced option, then gathers them with toList into
     * a single emission once every request completes. Because flatMap merges the results, the list
     * order can differ from the order of the catalog. The options are cached and the button
     * matching the number of trials is shown; after that, the deferred issue state is presented.
     */
    private fun handleGoogleMultiSubscription(issueState: IssueState) {
        view.showLoading()
        // The outer chain has no subscribeOn of its own; each store request subscribes on
        // subscribeOnScheduler inside SubscriptionPriceLoader.
        val intervalsLoader = Observable.from(issueDetailView.subscriptionViews)
                .flatMap(SubscriptionPriceLoader(this))
                .toList()
                .observeOn(observeOnScheduler)
        val subscriptionIntervals = intervalsLoader.subscribeBy(
                onNext = {
                    view.hideLoading()
                    subscriptionOptions = it
                    val filteredList = getFreeTrialOptionsIn(it)
                    when {
                        // Exactly one trial option: its id, its SKU ("" when null), its formatted
                        // price and its trial period go to the single-trial button.
                        filteredList.size == 1 -> {
                            val freeTrialSubscription = filteredList[0]
                            val stringPrice = freeTrialSubscription.currencyCode.formatPrice(freeTrialSubscription.price)
                            hasFreeTrialOption = true
                            view.showSubscriptionSingleFreeTrialButton(freeTrialSubscription.id, freeTrialSubscription.sku
                                    ?: "", stringPrice, freeTrialSubscription.freeTrialPeriod ?: "")

                        }
                        // Several trial options show a generic trial button; the choice between
                        // them is made later in the options dialog.
                        filteredList.size > 1 -> {
                            view.showSubscriptionMultipleFreeTrialButton()
                            hasFreeTrialOption = true
                        }
                        // No trial at all: the button shows the lowest price among all options,
                        // for example "from 2.99" when the options cost 2.99 and 4.99.
                        filteredList.size == 0 -> {
                            val minPriceSubscription = getMinimumPriceOptionsIn(it)
                            view.showSubscriptionMultipleButton(minPriceSubscription)
                        }
                    }
                    presentIssueStatus(issueState)
                },
                onError = {
                    Log.e(TAG, it.message)
                    view.hideLoading()
                    view.showMagazineSubscriptionError()
                }
        )

        addSubscription(subscriptionIntervals)
    }

    /**
     * Used as the flatMap function: it maps one subscription view to at most one option. Only the
     * first price's SKU is looked up, so a subscription without a SKU there yields
     * Observable.empty() and is left out of the list. Every option it builds uses
     * SUBSCRIPTION_PURCHASE.
     */
    private class SubscriptionPriceLoader(private var presenter: MagazineProfilePresenter) : Func1<SubscriptionView, Observable<SubscriptionOption>> {
        override fun call(subscriptionView: SubscriptionView): Observable<SubscriptionOption> {
            val googleIapRepository: GoogleIapRepository = presenter.googleIapRepository
            // Requires the subscription to have at least one price.
            val sku = subscriptionView.prices[0].sku
            return sku?.let {
                googleIapRepository.requestGoogleSubscriptionPrice(it)
                        .map { skuInfo ->
                            // The store's title replaces the catalog product description in the
                            // option, and its free-trial period marks a trial option.
                            presenter.mapSubscriptionOption(subscriptionView,
                                    SUBSCRIPTION_PURCHASE,
                                    skuInfo.price,
                                    skuInfo.currencyCode,
                                    skuInfo.freeTrialPeriod, skuInfo.title)
                        }.subscribeOn(presenter.subscribeOnScheduler)
                        .onErrorReturn {
                            throw it }
            } ?: Observable.empty()
        }

    }

    /**
     * Builds the options from catalog data: the first price's display price and currency code, and
     * the product's description. These options carry no trial period, so none of them counts as a
     * trial. Capacity is set to the number of subscriptions, one option each.
     */
    private fun getSubscriptionOptions(
            issueDetailView: IssueDetailView,
            purchaseMode: PurchaseModeResolver.PurchaseMode = PurchaseModeResolver.PurchaseMode.NONE_PURCHASE
    ): ArrayList<SubscriptionOption> {
        return ArrayList<SubscriptionOption>(issueDetailView.subscriptionViews.size).apply {
            issueDetailView.subscriptionViews.forEach {

                val displayPrice = it.prices[0].displayPrice
                val currencyCode = it.prices[0].displayCurrency.code

                val subscriptionOption = mapSubscriptionOption(it, purchaseMode, displayPrice, currencyCode)

                add(subscriptionOption)
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Google Iap

    private fun handleGooglePurchase(purchaseMode: PurchaseModeResolver.PurchaseMode, sku: String) {
        // Saved so that the billing result in onGooglePurchaseUpdated and a retry from
        // handleGoogleIapPurchaseFlow both know what was requested.
        skuToBeBought = sku
        selectedPurchaseMode = purchaseMode.mode
        // The view starts the store purchase; its outcome returns through
        // processBillingSuccessFlow or processBillingErrorFlow.
        view.handleGooglePurchase(purchaseMode.mode, sku)
    }

    /**
     * Returns the first subscription that has any price whose SKU equals the purchased product id,
     * or null when none matches. The return inside the inline forEach leaves the whole function.
     */
    private fun getGiapSubscription(subscriptionViews: List<SubscriptionView>, sku: String?): SubscriptionView? {
        subscriptionViews.forEach { subscription ->
            subscription.prices.forEach { priceView ->
                if (priceView.sku == sku) {
                    return subscription
                }
            }
        }
        return null
    }

    /**
     * Picks the first price that matches the platform and whose currency has a non-empty symbol.
     * For example, with prices for platforms 1 and 2 and platform 2 requested, the platform-2
     * price is returned only if its currency symbol is set. A null subscription, or no match,
     * gives null.
     */
    private fun getGiapSubscriptionPriceView(subscription: SubscriptionView?, distributionPlatform: Int): PriceView? {
        subscription?.let { subscriptionView ->
            subscriptionView.prices.forEach { priceView ->
                if (priceView.distributionPlatform == distributionPlatform && priceView.displayCurrency != null &&
                        !StringUtils.isEmptyOrNull(priceView.displayCurrency.symbol)) {
                    return priceView
                }
            }
        }
        return null
    }

    /**
     * Called once for each purchase the store reports. The mode saved before billing decides which
     * product and price were bought. With both found, it fetches the country's default currency,
     * posts the order with the store purchase data, maps the result to an OrderResultView and
     * checks the entitlement as a non-free purchase. If either is null, no order is posted and the
     * view gets no message.
     */
    private fun onGooglePurchaseUpdated(googlePurchase: PurchaseDto, transactedDate: Date) {
        val product: ProductView?
        val priceView: PriceView?
        val isSinglePurchase: Boolean
        // Stays 0 except for a subscription purchase, where it takes the product's credits.
        var numberOfIssues = 0

        if (selectedPurchaseMode == PurchaseModeResolver.PurchaseMode.SINGLE_PURCHASE.mode) {
            product = issueDetailView.productView
            priceView = issueDetailView.getSinglePurchasePriceView(configurationRepository.getCurrentDistributionPlatform())
            // The store price stored from SinglePurchasePriceView in presentIssueStatus replaces
            // the display price on this price view, and that value is the amount posted with the
            // order.
            priceView.displayPrice = issueDetailView.googleIapPriceAmount
            isSinglePurchase = true
            trackClickPurchase(SINGLE_PURCHASE.mode, view.getSourceScreen())
        } else if (selectedPurchaseMode == SUBSCRIPTION_PURCHASE.mode) {
            val subscription = getGiapSubscription(issueDetailView.subscriptionViews, googlePurchase.productId)
            product = subscription?.product
            priceView = getGiapSubscriptionPriceView(subscription, configurationRepository.getCurrentDistributionPlatform())
            isSinglePurchase = false
            numberOfIssues = product?.credits ?: 0
            trackClickPurchase(SUBSCRIPTION_PURCHASE.mode, view.getSourceScreen())
        } else if (selectedPurchaseMode == FREE_PURCHASE.mode) {
            // A free single issue is bought with the issue's own SKU, which no subscription holds.
            val subscription = getGiapSubscription(issueDetailView.subscriptionViews, googlePurchase.productId)
            // For example, a free issue's SKU matches no subscription, so the subscription is null
            // and the single-issue product and price are used.
            isSinglePurchase = subscription == null
            product = if (isSinglePurchase) issueDetailView.productView else subscription?.product
            priceView = if (isSinglePurchase) issueDetailView.getSinglePurchasePriceView(configurationRepository.getCurrentDistributionPlatform())
                else getGiapSubscriptionPriceView(subscription, configurationRepository.getCurrentDistributionPlatform())
            trackClickPurchase(FREE_PURCHASE.mode, view.getSourceScreen())
        } else {
            // Reached when the mode is NONE_PURCHASE, for example after resetPurchaseItemSelected;
            // the null product then skips the order.
            product = null
            priceView = null
            isSinglePurchase = false
        }

        // Both values are needed for the ids in the order request.
        if (product != null && priceView != null) {
            view.showLoading()
            val subscribe = purchaseConfirmationInteractor
                    .getDefaultCurrencyForCountry(magazineProfileInteractor.countryCode)
                    .flatMap { countryDefaultCurrency ->
                        purchaseManager.makeGoogleIapPurchase(
                                userManagerRepository.getUserId(),
                                magazineProfileInteractor.countryCode,
                                magazineProfileInteractor.stateCode,
                                countryDefaultCurrency, transactedDate,
                                product.id, priceView.id, googlePurchase, priceView.displayPrice)
                    }
                    .map { orderResult: OrderResult ->
                        if (isSinglePurchase) {
                            // A single issue is reported with the shown issue's id, name and
                            // cover; a subscription is reported with the latest issue's.
                            mapOrderResultViewSingleIssue(orderResult, isSinglePurchase, numberOfIssues)
                        } else
                            mapOrderResultViewSubscription(orderResult, isSinglePurchase, numberOfIssues)
                    }
                    .subscribeOn(subscribeOnScheduler)
                    .observeOn(observeOnScheduler)
                    .subscribeBy(
                            onNext = {
                                view.hideLoading()
                                validateEntitlement(it, false)
                            },
                            onError = {
                                Log.e(TAG, "Unexpected error in POST order [Google Play flow]", it)
                                view.hideLoading()
                                if (ErrorClassifier.isNetworkError(it)) {
                                    // Network failures show the network message; any other failure
                                    // shows the Google in-app error.
                                    view.onNetworkError()
                                } else {
                                    view.showGoogleInAppError()
                                }
                            }
                    )

            addSubscription(subscribe)
        }
    }

    /**
     * Returns false only when a latest issue is known and its id differs from the shown issue. For
     * example, issue 10 shown with latest issue 12 gives false, so the warning dialog appears;
     * with no latest issue known the result is true.
     */
    private fun isShowingLatestIssue(): Boolean {
        return if (issueDetailView.latestIssue != null) {
            val issueId = issueDetailView.issueId
            if (issueId != issueDetailView.latestIssue?.issueId) {
                false
            } else true
        } else true
    }

    /**
     * Marks only the chosen product as selected and default, its prices too (getSubscription reads
     * the prices' flag); every other subscription view is cleared.
     */
    private fun cleanUpUnselectedSubscriptions(selectedOptionId: Int) {
        issueDetailView.subscriptionViews.forEach {
            it.setSelected(it.productId == selectedOptionId)
            it.setDefaultProduct(it.isSelected)
            it.prices.forEach { price -> price.defaultProduct = if (it.isSelected) 1 else 0 }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Payment

    private fun makeSubscriptionToFreePublication() {
        // Orders a free subscription directly through makePurchase, without store data, for the
        // user id held by the issue repository. The result is mapped against the latest issue and
        // its entitlement is checked as a free purchase. When there is no subscription for the
        // platform, nothing happens.
        val freeSubscription = issueDetailView.getSubscription(distributionPlatform)
        freeSubscription?.let {

            val productView: ProductView? = it.product
            val numberOfIssues = it.product.credits

            // The price id comes from a separate lookup of the subscription price view for the
            // current platform, not from freeSubscription's prices.
            val subscriptionPriceView: PriceView = issueDetailView.getSubscriptionPriceView(configurationRepository.getCurrentDistributionPlatform())
            val priceIdView = subscriptionPriceView.id

            productView?.let { product ->
                view.showLoading()
                val subscribe = purchaseConfirmationInteractor.getDefaultCurrencyForCountry(magazineProfileInteractor.countryCode)
                        .flatMap { defaultCountryCurrency: String ->
                            purchaseManager.makePurchase(
                                    magazineProfileInteractor.userId,
                                    magazineProfileInteractor.countryCode,
                                    magazineProfileInteractor.stateCode, defaultCountryCurrency, product.id, priceIdView)
                        }
                        .map { orderResult: OrderResult ->
                            mapOrderResultViewSubscription(orderResult, false,
                                    numberOfIssues)
                        }
                        .subscribeOn(subscribeOnScheduler)
                        .observeOn(observeOnScheduler)
                        .subscribeBy(
                                onNext = {
                                    view.hideLoading()
                                    validateEntitlement(it, true)
                                },
                                onError = {
                                    view.hideLoading()
                                    if (ErrorClassifier.isNetworkError(it)) {
                                        view.onNetworkError()
                                    } else {
                                        view.showMagazineSubscriptionError()
                                    }
                                }
                        )

                addSubscription(subscribe)
            }
        }
    }

    /**
     * Asks for the entitlement of the order's issue: the latest issue for a subscription, the
     * shown issue for a single purchase. A confirmed entitlement clears the selection and opens
     * the thank-you page; a refusal shows the unexpected error; a failure shows the network or
     * subscription error.
     */
    private fun validateEntitlement(orderResultView: OrderResultView, freePurchase: Boolean) {
        view.showLoading()

        val subscribe = purchaseConfirmationInteractor.verifyEntitlement(orderResultView.issueId)
                .observeOn(observeOnScheduler)
                .subscribeOn(subscribeOnScheduler)
                .subscribeBy(
                        onNext = { entitlementValidated ->
                            view.hideLoading()
                            if (entitlementValidated) {
                                // Clearing the mode to NONE_PURCHASE makes any later billing
                                // callback post no order for this selection.
                                resetPurchaseItemSelected()
                                navigator.navigateToThankYouPage(orderResultView, freePurchase)
                            } else {
                                view.onUnexpectedError()
                            }
                        },
                        onError = {
                            view.hideLoading()
                            if (ErrorClassifier.isNetworkError(it)) {
                                view.onNetworkError()
                            } else {
                                view.showMagazineSubscriptionError()
                            }
                        }
                )

        addSubscription(subscribe)
    }

    /**
     * Requires a latest issue: the !! throws NullPointerException when it is null. Inside the Rx
     * map that exception reaches onError, which shows the network or error message.
     */
    private fun mapOrderResultViewSubscription(
            orderResult: OrderResult,
            isSinglePurchase: Boolean,
            numberOfIssues: Int): OrderResultView {
        return OrderResultView(
                isSinglePurchase,
                issueDetailView.publicationId,
                issueDetailView.latestIssue!!.issueId,
                issueDetailView.issueLegacyId,
                issueDetailView.publicationName,
                issueDetailView.latestIssue!!.issueName,
                issueDetailView.latestIssue!!.coverImage,
                numberOfIssues,
                orderResult.total,
                orderResult.currency.code)
    }

    /**
     * Same fields as the subscription mapping, but taken from the shown issue, so no latest issue
     * is needed.
     */
    private fun mapOrderResultViewSingleIssue(orderResult: OrderResult,
                                              isSinglePurchase: Boolean,
                                              numberOfIssues: Int): OrderResultView {
        return OrderResultView(
                isSinglePurchase,
                issueDetailView.publicationId,
                issueDetailView.issueId,
                issueDetailView.issueLegacyId,
                issueDetailView.publicationName,
                issueDetailView.issueName,
                issueDetailView.coverImage,
                numberOfIssues,
                orderResult.total,
                orderResult.currency.code)
    }

    ///////////////////////////////////////////////////////////////////////////
    // AYCR

    private fun getBundlePrice(issueDetailView: IssueDetailView): PriceView {
        // The AYCR bundle price is the first price of the subscription for the lazily read
        // platform.
        val subscription = issueDetailView.getSubscription(distributionPlatform)
        return subscription.prices[0]
    }

    ///////////////////////////////////////////////////////////////////////////
    // Miscellaneous

    private fun showIssueDetail(campaignCode: String, publicationDetails: IssueOrPublication) {
        // Stored first, because the status request and the later click handlers read it.
        this.campaignCode = campaignCode
        // Builds the screen model from the response, keyed by the id from its issue details.
        issueDetailView = magazineProfileInteractor.mapIssueDetailView(publicationDetails, publicationDetails.issuesDetails.id)
        showIssueInformation()

        //Show SinglePurchase
        val priceView = issueDetailView.getSinglePurchasePriceView(configurationRepository.getCurrentDistributionPlatform())

        // Counts the raw subscription DTOs, treating a null list as 0. For example, two DTOs give
        // true, which the status request takes as a multiple-subscription case.
        val isMultipleSubscription = (publicationDetails.publicationDetails?.subscriptionDtos?.size ?: 0) > 1
        //Show ProductSubscription
        getIssueStatus(
                magazineProfileInteractor.userId,
                issueDetailView.publicationId,
                issueDetailView.issueId, priceView, issueDetailView.getSubscription(distributionPlatform), isMultipleSubscription)

    }

    /**
     * The issue-list placeholder is hidden even when neither the recent nor the special list had
     * anything to show.
     */
    private fun showIssueInformation() {
        view.showIssueData(issueDetailView, shouldShowMoreInfo(issueDetailView))
        showRecentIssues(issueDetailView)
        showSpecialIssues(issueDetailView)
        view.hideIssuesListGhostModeView()
    }

    private fun showSpecialIssues(issueDetailView: IssueDetailView) {
        // Nothing is shown when the list is null or empty.
        issueDetailView.specialIssueList?.let {
            if (it.isNotEmpty()) {
                val specialIssuesResponse = IssueListResponse()
                specialIssuesResponse.issues = issueDetailView.specialIssueList
                // Code "1", where the recent issues use "0" and the recommendations use "2".
                specialIssuesResponse.code = "1"
                view.showSpecialIssuesList(specialIssuesResponse)
            }
        }
    }

    private fun showRecentIssues(issueDetailView: IssueDetailView) {
        issueDetailView.recentIssueList?.let {
            if (it.isNotEmpty()) {
                val recentIssuesResponse = IssueListResponse()
                recentIssuesResponse.issues = issueDetailView.recentIssueList
                // Code "0", where the special issues use "1".
                recentIssuesResponse.code = "0"
                view.showRecentIssuesList(recentIssuesResponse)
            }
        }
    }

    /**
     * When the shown issue is not the latest one, onAction is passed to the warning dialog, with
     * the publication name and the latest cover ("" when there is none), instead of being run.
     * Otherwise it runs at once.
     */
    private fun shouldShowLatestIssueWarning(onAction: () -> Unit) {
        if (!isShowingLatestIssue()) {
            view.showMagazineSubscriptionWarningDialog(
                    issueDetailView.publicationName,
                    issueDetailView.latestIssue?.coverImage ?: "",
                    onAction)
        } else {
            onAction()
        }
    }

    /**
     * Clears the pending SKU as well, so handleGoogleIapPurchaseFlow has nothing to retry.
     */
    private fun resetPurchaseItemSelected() {
        skuToBeBought = null
        selectedPurchaseMode = PurchaseModeResolver.PurchaseMode.NONE_PURCHASE.mode
    }

    /**
     * True when any of the five fields is non-null; an empty string still counts as present.
     */
    private fun shouldShowMoreInfo(issueDetailView: IssueDetailView): Boolean {
        return (issueDetailView.issueDescription != null
                || issueDetailView.country != null
                || issueDetailView.language != null
                || issueDetailView.frequency != null
                || issueDetailView.publisher != null)
    }

    private fun handleError(throwable: Throwable) {
        // The forbidden-download check comes first, so an error that also counts as a network
        // error shows the forbidden message.
        if (ErrorClassifier.isForbiddenDownloadError(throwable)) {
            view.showForbiddenDownloadError()
        } else {
            if (ErrorClassifier.isNetworkError(throwable)) {
                view.onNetworkError()
            } else {
                view.onUnexpectedError()
            }
        }
    }

    /*---------------------------------------------------------------------
            Show Subscription and Issue Status
    ---------------------------------------------------------------------*/

    private fun presentSubscriptionStatus(subscriptionState: IssueStatus?) {
        // A null or loading state leaves the subscription UI untouched.
        when (subscriptionState) {
            is IssueStatus.InitialState -> view.hideSubscriptionButton()
            is IssueStatus.ErrorPriceViewState -> showAycrSubscriptionPrice(subscriptionState.subscriptionPriceView)
            is IssueStatus.PriceViewState -> showAycrSubscriptionPrice(subscriptionState.subscriptionPriceView)
            is IssueStatus.AltPriceViewState -> showFreeTrialInformation(subscriptionState.subscriptionPriceView)
            is IssueStatus.SubscriptionWithIap -> showMagazineSubscriptionPrice(subscriptionState)
            is IssueStatus.SubscriptionWithCoupon -> showDiscountMagazineSubscriptionPrice(subscriptionState)
            is IssueStatus.EmptyState -> Log.e(TAG, "Unknown subscription state")
            is IssueStatus.TrialWithIap -> {
                // Also sets hasFreeTrialOption, which turns a later single-subscription purchase
                // into FREE_PURCHASE.
                showGoogleFreeTrial(subscriptionState.subscriptionPriceText, subscriptionState.trialPeriod)
            }
            else -> Unit
        }
    }

    /**
     * Besides showing the trial button, it records the trial for doGoogleSubscription and the
     * options dialog.
     */
    private fun showGoogleFreeTrial(subscriptionPriceText: String, freeTrialInterval: String) {
        hasFreeTrialOption = true
        view.showFreeIapButton(subscriptionPriceText, freeTrialInterval)
    }

    /**
     * A null price shows nothing. The lambda parameter shadows the presenter's view, which is why
     * the button call goes through this.view.
     */
    private fun showFreeTrialInformation(priceView: PriceView?) {
        priceView?.let { view ->
            val formattedPriceBundle = view.displayCurrency.code.formatPrice(view.taxInclusiveDisplayPrice)
            this.view.showSingleFreeTrialButton(formattedPriceBundle)
        }
    }

    /**
     * With several subscriptions, the one whose first price has the lowest tax-inclusive amount is
     * shown: for example, 3.99 and 9.99 show 3.99 with that subscription's currency code. With one
     * subscription, the VAT notice comes first when hasVat is set, then the price text and the
     * credits, which default to 0.
     */
    private fun showMagazineSubscriptionPrice(subscriptionStatus: IssueStatus.SubscriptionWithIap) {
        if (isMultipleSubscription()) {
            val minSubscriptionView = issueDetailView.subscriptionViews.
                    minBy { (it.prices)[0].taxInclusiveDisplayPrice }
            minSubscriptionView?.let {
                val minPriceBundle = it.prices[0].taxInclusiveDisplayPrice
                val coinName = it.prices[0].displayCurrency.code
                view.showMagazineMultiSubscriptionInfo(coinName, minPriceBundle)
            }
        } else {
            if (subscriptionStatus.hasVat) {
                view.showMagazineSubscriptionInfoVat()
            }
            val subscription = issueDetailView.getSubscription(distributionPlatform)
            val credits = subscription?.product?.credits ?: 0
            view.showMagazineSubscriptionInfo(subscriptionStatus.subscriptionPriceText, credits)

        }
    }

    /**
     * Serves both PriceViewState and ErrorPriceViewState; a null price shows nothing.
     */
    private fun showAycrSubscriptionPrice(priceView: PriceView?) {
        priceView?.let {
            val currencyCode = it.displayCurrency.code
            view.showSubscribeToAycrButton(currencyCode, it.taxInclusiveDisplayPrice)
        }
    }

    /**
     * The promo box appears only for a named coupon. A mini-subscription coupon shows the
     * discounted text with the coupon's first amount as an Int. Otherwise the VAT notice comes
     * first when hasVat is set, then either the voucher info or the info comparing the regular and
     * discounted prices, with the credits defaulting to 0.
     */
    private fun showDiscountMagazineSubscriptionPrice(subscriptionStatus: IssueStatus.SubscriptionWithCoupon) {
        val offerName = subscriptionStatus.coupon.name
        if (offerName.isNotEmpty()) {
            view.showPromoBox(offerName)
        }
        if (isMiniSubscription(subscriptionStatus.coupon)) {
            val initialPrice = subscriptionStatus.coupon.amountOne.toInt()
            view.showMiniSubscriptionInfo(subscriptionStatus.discPriceText, initialPrice)
        } else {
            if (subscriptionStatus.hasVat) {
                view.showMagazineSubscriptionInfoWithDiscountVat()
            }

            val subscription = issueDetailView.getSubscription(distributionPlatform)
            val credits = subscription?.product?.credits ?: 0
            if (subscriptionStatus.hasVoucher) {
                view.showMagazineSubscriptionInfoWithVoucher(subscriptionStatus.subscriptionPriceText, credits)
            } else {
                view.showSubscriptionInfoWithDiscount(subscriptionStatus.subscriptionPriceText, subscriptionStatus.discPriceText, credits)
            }
        }
    }

    private fun isMiniSubscription(coupon: PriceView.Coupon): Boolean {
        return coupon.type == PriceView.Coupon.MINI_SUB_COUPON_ID
    }

    /**
     * Whether the issue is free decides which action the single-purchase button gets.
     */
    private fun showIssuePrice(subscriptionStatus: IssueState.SinglePurchasePriceView) {
        view.showSinglePurchaseInfo(subscriptionStatus.priceText)
        view.showSinglePurchaseInfoVat(subscriptionStatus.hasVat)
        view.setSinglePurchaseAction(subscriptionStatus.isFree)
    }

    /**
     * Sets the buttons for the issue's access. It also records whether the access came from a
     * checkout, which trackOpenIssueClickEvent reports, and stores the store price of a single
     * issue, which onGooglePurchaseUpdated uses as the order amount. States not listed change
     * nothing.
     */
    private fun presentIssueStatus(issueStatus: IssueState) {
        when (issueStatus) {
            is IssueState.EntitlementAccess -> {
                view.showReadButton()
                // Only an entitlement whose access type is CHECKOUT counts as a checkout.
                issueDetailView.isCheckout = AccessType.CHECKOUT == issueStatus.accessType
            }
            is IssueState.CheckoutToAccess -> {
                view.showAddToLibraryAndReadButton()
                issueDetailView.isCheckout = true
            }
            is IssueState.SinglePurchasePriceView -> {
                (issueStatus.googleIapPrice)?.let {
                    // Kept only when the state carries a store price; otherwise the earlier amount
                    // stays.
                    issueDetailView.googleIapPriceAmount = it
                }
                showIssuePrice(issueStatus)
            }
            is IssueState.AccessExpired -> {
                view.hideReadButton()
                view.showCheckoutExpiredMessage()
            }
            is IssueState.NoAccess -> view.hideReadButton()
            else -> Unit
        }
    }


    /*---------------------------------------------------------------------
           Events
    ---------------------------------------------------------------------*/

    override fun openIssueDetail(issueView: IssueView, sharedView: View, sourceScreen: String, position: Int, listName: String) {
        // Navigates first, then tracks the card click without an article id.
        navigator.navigateToIssueDetailForResult(sharedView, issueView, sourceScreen)
        trackClickIssueProfileCard(issueView.id, position, listName, sourceScreen, null)
    }

    override fun openIssueCover(sharedImageView: View) {
        if (::issueDetailView.isInitialized) {
            navigator.navigateToIssueCover(sharedImageView, issueDetailView)
        }
    }

    override fun openIssueMoreInfo() {
        // Unlike the other open handlers, this one does not check that a detail has loaded.
        navigator.navigateToIssueMoreDetail(issueDetailView)
    }

    override fun shareIssue() {
        val shareUrl = issueDetailView.shareUrl
        navigator.shareIssue(shareUrl)
    }

    override fun openPublicationIssueList(offset: Int) {
        if(::issueDetailView.isInitialized)
            navigator.navigateToPublicationIssueList(offset, issueDetailView.publicationId)
    }

    override fun openRecommendationsList(title: String) {
        if (::issueDetailView.isInitialized)
            navigator.navigateToRecommendationsIssueList(title, issueDetailView.publicationId)
    }

    override fun openIssueCategory(
            type: Int,
            categoryTitle: String,
            issueId: String,
            publicationId: String
    ) {
        // The ids are tracked as the strings passed in, before the category list opens.
        val extraData = SparseArray<String>()
        extraData.put(R.string.an_param_issue_id, issueId)
        extraData.put(R.string.an_param_publication_id, publicationId)
        calnovoAnalyticsRepository.trackEvent(R.string.an_click_issue_category, extraData)
        navigator.navigateToCategoryIssueList(type, categoryTitle)
    }

    /**
     * Tracking for this path happens later in onGooglePurchaseUpdated, under FREE_PURCHASE. The
     * view listens for the download that the free issue's dialog starts.
     */
    override fun onClickFreePurchase() {
        if (magazineProfileInteractor.isUserLogged) {
            // With billing available, the free issue goes through the store using its
            // single-purchase SKU; otherwise the view listens for SDK events and shows the
            // free-issue dialog.
            if (configurationRepository.isGoogleIapSupported()) {
                val priceView = issueDetailView.getSinglePurchasePriceView(configurationRepository.getCurrentDistributionPlatform())
                handleGooglePurchase(FREE_PURCHASE, priceView.sku)
            } else {
                view.subscribeToSDKEvents()
                view.showFreePurchaseDialog(issueDetailView)
            }
        } else {
            // A signed-out user goes to sign-in, with the view's title and source screen.
            navigator.navigateToSignInForResult(view.getSignInTitle(), view.getSourceScreen())
        }
    }

    override fun onClickSinglePurchase() {
        if (magazineProfileInteractor.isUserLogged) {
            // Tracked before the flow is chosen, so the classic summary path is counted too.
            trackClickPurchase(SINGLE_PURCHASE.mode, view.getSourceScreen())

            if (shouldHandleGooglePurchase()) {
                val priceView = issueDetailView.getSinglePurchasePriceView(configurationRepository.getCurrentDistributionPlatform())
                handleGooglePurchase(SINGLE_PURCHASE, priceView.sku)
            } else {
                // Without a campaign code the plain summary opens; true marks a single-issue
                // purchase.
                if (campaignCode.isEmpty()) {
                    navigator.navigateToPurchaseSummary(issueDetailView, true)
                } else {
                    navigator.navigateToPurchaseSummaryWithCampaignCode(issueDetailView, true, campaignCode)
                }
            }
        } else {
            navigator.navigateToSignInForResult(view.getSignInTitle(), view.getSourceScreen())
        }
    }

    override fun onClickMagazineSubscriptionButton() {
        if (magazineProfileInteractor.isUserLogged) {
            val sourceScreen = view.getSourceScreen()
            // The subscription click is tracked before any warning dialog, so it counts even if
            // the user goes no further.
            trackClickSubscription(sourceScreen)
            if (configurationRepository.isGoogleIapSupported()) {
                // Both branches wait for the latest-issue warning. Several subscriptions always
                // open the options dialog; a single subscription goes to billing or to the classic
                // flow.
                shouldShowLatestIssueWarning {
                    if (isMultipleSubscription()) {
                        showMultiSubscriptionOptionsDialog(SUBSCRIPTION_PURCHASE)
                    } else {
                        doGoogleSubscription()
                    }
                }
            } else {
                shouldShowLatestIssueWarning {
                    if (isMultipleSubscription()) {
                        showMultiSubscriptionOptionsDialog(SUBSCRIPTION_PURCHASE)
                    } else {
                        doClassicSubscription()
                    }
                }
            }
        } else {
            navigator.navigateToSignInForResult(view.getSignInTitle(), view.getSourceScreen())
        }
    }

    /**
     * Prefers the cached store-priced options. The dialog's IAP flag follows the configuration
     * here, whereas doGoogleSubscription always passes true.
     */
    private fun showMultiSubscriptionOptionsDialog(purchaseMode: PurchaseMode) {
        val hasCustomPrivacyPolicy = configurationRepository.getCustomPrivacyPolicyUrl().isNotEmpty()
        val hasCustomTermsAndConditions = configurationRepository.getCustomTermsAndConditionsUrl().isNotEmpty()

        val subOptions = subscriptionOptions ?: getSubscriptionOptions(issueDetailView, purchaseMode)

        view.showMagazineSubscriptionOptions(
                subOptions,
                hasCustomTermsAndConditions,
                hasCustomPrivacyPolicy,
                configurationRepository.isGoogleIapSupported(),
                hasFreeTrialOption
        )
    }

    override fun onClickFreeTrial() {
        val issueId = issueDetailView.issueId
        val publicationId = issueDetailView.publicationId
        val publicationName = issueDetailView.publicationName
        // true marks the free-trial bundle; onClickAycrSubscription sends false.
        view.trackClickAycrAccessBundle(issueId, publicationId, publicationName, true)
        if (magazineProfileInteractor.isUserLogged) {
            // The bundle price is the first price of the platform's subscription.
            navigator.navigateToAycrPurchaseSummary(getBundlePrice(issueDetailView), true)
        } else {
            navigator.navigateToSignInForResult(view.getSignInTitle(), view.getSourceScreen())
        }
    }

    override fun onClickAycrSubscription() {
        val issueId = issueDetailView.issueId
        val publicationId = issueDetailView.publicationId
        val publicationName = issueDetailView.publicationName
        // The click is tracked before the sign-in check, so signed-out users are counted as well.
        view.trackClickAycrAccessBundle(issueId, publicationId, publicationName, false)
        if (magazineProfileInteractor.isUserLogged) {
            val bundlePrice = getBundlePrice(issueDetailView)
            navigator.navigateToAycrPurchaseSummary(bundlePrice, false)
        } else {
            navigator.navigateToSignInForResult(view.getSignInTitle(), view.getSourceScreen())
        }
    }

    override fun onClickCheckOut() {
        // The indicator is hidden on both outcomes of the checkout request.
        view.showLoading()

        view.trackClickCheckout(issueDetailView.publicationId, issueDetailView.issueId, issueDetailView.publicationName)
        // On success the status is reloaded so the buttons match the new access; a refused
        // checkout shows the checkout error. No multiple-subscription flag is passed, so it
        // defaults to false.
        val checkoutSubscription = magazineProfileInteractor
                .checkOutIssue(issueDetailView.publicationId, issueDetailView.issueId)
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
                .subscribeBy(
                        onNext = { checkedOut ->
                            view.hideLoading()
                            if (!checkedOut) return@subscribeBy view.onCheckoutError()
                            view.confirmMagazineCheckout()
                            getIssueStatus(
                                    magazineProfileInteractor.userId,
                                    issueDetailView.publicationId,
                                    issueDetailView.issueId,
                                    issueDetailView.getSinglePurchasePriceView(configurationRepository.getCurrentDistributionPlatform()),
                                    issueDetailView.getSubscription(distributionPlatform))
                        },
                        onError = {
                            view.hideLoading()
                            view.onCheckoutError()
                        })

        addSubscription(checkoutSubscription)
    }

    override fun onClickCheckOutAndRead() {
        view.showLoading()

        view.trackClickCheckout(issueDetailView.publicationId, issueDetailView.issueId, issueDetailView.publicationName)
        // The open-issue event is tracked before the checkout result arrives, so it is sent even
        // when the checkout is refused.
        trackOpenIssueClickEvent()
        // The reader opens only after checkout succeeds; a refused checkout shows the checkout
        // error. A failure in either step goes through handleError.
        val checkoutSubscription = magazineProfileInteractor
                .checkOutIssue(issueDetailView.publicationId, issueDetailView.issueId)
                .flatMap { checkedOut ->
                    if (checkedOut) magazineProfileInteractor.openReader(issueDetailView.issueId).map { true }
                    else Observable.just(false)
                }
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
                .subscribeBy(
                        onNext = { checkedOut ->
                            view.hideLoading()
                            if (!checkedOut) return@subscribeBy view.onCheckoutError()
                            getIssueStatus(
                                    magazineProfileInteractor.userId,
                                    issueDetailView.publicationId,
                                    issueDetailView.issueId,
                                    issueDetailView.getSinglePurchasePriceView(configurationRepository.getCurrentDistributionPlatform()),
                                    issueDetailView.getSubscription(distributionPlatform))
                        },
                        onError = {
                            view.hideLoading()
                            handleError(it)
                        }
                )

        addSubscription(checkoutSubscription)
    }

    /**
     * Hides the indicator and tracks the read event each time the reader call emits; failures go
     * to handleError.
     */
    override fun openIssue() {
        view.showLoading()
        trackOpenIssueClickEvent()
        val subscribe = magazineProfileInteractor
                .openReader(issueDetailView.issueId)
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
                .subscribeBy(
                        onNext = {
                            trackReadEventYusp(issueDetailView.publicationId, issueDetailView.issueId)
                            view.hideLoading()
                        },
                        onError = {
                            view.hideLoading()
                            handleError(it)
                        }
                )

        addSubscription(subscribe)
    }

    /**
     * Reports checkout or entitlement access, using the flag that presentIssueStatus set from the
     * last issue state.
     */
    private fun trackOpenIssueClickEvent() {
        val extraData = SparseArray<String>()
        extraData.put(R.string.an_param_publication_id, issueDetailView.publicationId.toString())
        extraData.put(R.string.an_param_issue_id, issueDetailView.issueId.toString())

        val accessType = if (issueDetailView.isCheckout) calnovoAnalyticsRepository.getAnalyticsValue(R.string.an_value_access_type_checkout) else calnovoAnalyticsRepository.getAnalyticsValue(R.string.an_value_access_type_entitlement)
        extraData.put(R.string.an_param_access_type, accessType)
        calnovoAnalyticsRepository.trackEvent(R.string.an_click_issue_profile_read, extraData)
    }

    private fun trackOpenTocListClickEvent() {
        // Skipped entirely until an issue detail has loaded.
        if (::issueDetailView.isInitialized) {
            val extraData = SparseArray<String>()
            extraData.put(R.string.an_param_publication_id, issueDetailView.publicationId.toString())
            extraData.put(R.string.an_param_issue_id, issueDetailView.issueId.toString())

            val listType = calnovoAnalyticsRepository.getAnalyticsValue(R.string.an_value_issue_profile_list_type_articles)
            extraData.put(R.string.an_param_list_type, listType)

            calnovoAnalyticsRepository.trackEvent(R.string.an_click_issue_profile_view_all, extraData)
        }
    }

    /**
     * AN events
     */

    private fun trackClickIssueProfileCard(issueId: Int, position: Int, clickedListName: String, source: String, articleId: Int? = null) {
        // Skipped until a detail has loaded. The publication id comes from the loaded issue, while
        // the issue id is the clicked card's.
        if (::issueDetailView.isInitialized) {
            val extraData = SparseArray<String>()
            extraData.put(R.string.an_param_publication_id, issueDetailView.publicationId.toString())
            extraData.put(R.string.an_param_issue_id, issueId.toString())
            // An article id is added only for story cards, as passed by openTocStory.
            articleId?.let {
                extraData.put(R.string.zsdk_an_param_article_id, articleId.toString())
            }
            extraData.put(R.string.an_param_clicked_card_position, position.toString())
            extraData.put(R.string.an_param_clicked_list_name, clickedListName)
            extraData.put(R.string.an_param_source_screen, source)
            calnovoAnalyticsRepository.trackEvent(R.string.an_click_issue_profile_card, extraData)

            // A case-sensitive substring match on the list name; a match also sends a
            // recommendation click for SCENARIO_ID with no recommendation id.
            if (clickedListName.contains("Recommended")) {
                trackRecClickEventYusp(SCENARIO_ID, issueDetailView.publicationId, null)
            }
        }
    }

    /**
     * Sends two events: a buy or subscribe click, then a purchase click that also carries the
     * subscription fields. A single purchase passes the issue id to trackBuyInitEventYusp; a
     * subscription passes null there and adds the publication name.
     */
    private fun trackClickPurchase(purchaseType: Int, sourceScreen: String) {
        // 3 is only the initial capacity; the array grows as more keys are put.
        val extraData = SparseArray<String>(3)
        extraData.put(R.string.an_param_issue_id, issueDetailView.issueId.toString())
        extraData.put(R.string.an_param_publication_id, issueDetailView.publicationId.toString())
        extraData.put(R.string.an_param_device_id, userManagerRepository.getGuestUserId().toString())
        val itemType: Int
        if (purchaseType == SINGLE_PURCHASE.mode) {
            calnovoAnalyticsRepository.trackEvent(R.string.an_click_issue_profile_buy, extraData)
            trackBuyInitEventYusp(issueDetailView.publicationId, issueDetailView.issueId, issueDetailView.type)
            itemType = R.string.an_param_item_type_single_issue
            extraData.put(R.string.an_param_item_type, calnovoAnalyticsRepository.getAnalyticsValue(itemType))
        } else {
            extraData.put(R.string.an_param_publication_name, issueDetailView.publicationName)
            calnovoAnalyticsRepository.trackEvent(R.string.an_click_issue_profile_subscribe, extraData)
            trackBuyInitEventYusp(issueDetailView.publicationId, null, issueDetailView.type)
            itemType = R.string.an_param_item_type_subscription
            extraData.put(R.string.an_param_item_type, calnovoAnalyticsRepository.getAnalyticsValue(itemType))
        }
        val subscription = issueDetailView.getSubscription(distributionPlatform)
        if (subscription != null) {
            extraData.put(R.string.an_param_subscription_name, subscription.product.name)
            // A product without credits is reported as 1 issue.
            extraData.put(R.string.an_param_campaign_num_issues, (subscription.product.credits ?: 1).toString())
            extraData.put(R.string.an_param_subscription_type, subscription.product.type.toString())
        }
        extraData.put(R.string.an_param_renewal_frequency, issueDetailView.frequency)
        extraData.put(R.string.an_param_source_screen, sourceScreen)
        calnovoAnalyticsRepository.trackEvent(R.string.an_click_issue_purchase, extraData)
    }

    override fun trackRecClickEventYusp(scenarioId: String?, publicationId: Int, recId: Int?) {
        // Fire-and-forget: no success or error handling is attached.
        launchTask(
                task = {
                    recommendationsInteractor.trackRecClickEvent(
                            scenarioId,
                            publicationId,
                            recId
                    )
                },
                coroutineDispatchers = coroutineDispatchers
        )
    }

    override fun trackBuyInitEventYusp(publicationId: Int, issueId: Int?, productType: Int) {
        // Fire-and-forget; the issue id is null for subscription purchases.
        launchTask(
                task = {
                    recommendationsInteractor.trackBuyInitEvent(
                            publicationId,
                            issueId,
                            productType
                    )
                },
                coroutineDispatchers = coroutineDispatchers
        )
    }

    override fun trackReadEventYusp(publicationId: Int, issueId: Int) {
        // Fire-and-forget; called after each successful emission of openReader.
        launchTask(
                task = {
                    recommendationsInteractor.trackReadEvent(
                            publicationId,
                            issueId
                    )
                },
                coroutineDispatchers = coroutineDispatchers
        )
    }

    override fun trackShowRecommendActionEventYusp(scenarioId: String?, publicationIds: List<Int>) {
        // Fire-and-forget, with no success or error handling.
        launchTask(
                task = {
                    recommendationsInteractor.trackShowRecommendActionEvent(
                            scenarioId,
                            publicationIds
                    )
                },
                coroutineDispatchers = coroutineDispatchers
        )
    }

    override fun trackViewEventYusp(publicationId: Int) {
        // Fire-and-forget, with no success or error handling.
        launchTask(
                task = {
                    recommendationsInteractor.trackViewEvent(
                            publicationId
                    )
                },
                coroutineDispatchers = coroutineDispatchers
        )
    }

    private fun trackClickSubscription(sourceScreen: String) {
        val extraData = SparseArray<String>(3)
        extraData.put(R.string.an_param_issue_id, issueDetailView.issueId.toString())
        extraData.put(R.string.an_param_publication_id, issueDetailView.publicationId.toString())
        extraData.put(R.string.an_param_publication_name, issueDetailView.publicationName)
        // A campaign code from the detail takes priority; otherwise the campaign code of the first
        // price's coupon is used when it is not empty.
        if (campaignCode.isNotEmpty()) {
            extraData.put(R.string.an_param_banner_campaign_id, campaignCode)
        } else {
            val subscription = issueDetailView.getSubscription(distributionPlatform)
            val priceView: PriceView? = subscription.prices[0]
            if (priceView != null && priceView.coupon != null) {
                if (priceView.coupon.campaignCode.isNotEmpty()) {
                    extraData.put(R.string.an_param_banner_campaign_id, priceView.coupon.campaignCode)
                }
            }
        }
        // The subscribe event is tracked before the source screen and the subscription fields are
        // put into the same array.
        calnovoAnalyticsRepository.trackEvent(R.string.an_click_issue_profile_subscribe, extraData)
        trackBuyInitEventYusp(issueDetailView.publicationId, issueDetailView.issueId, issueDetailView.type)
        extraData.put(R.string.an_param_source_screen, sourceScreen)
        val subscription = issueDetailView.getSubscription(distributionPlatform)
        if (subscription != null) {
            extraData.put(R.string.an_param_subscription_name, subscription.product.name)
            extraData.put(R.string.an_param_campaign_num_issues, (subscription.product.credits ?: 1).toString())
            extraData.put(R.string.an_param_subscription_type, subscription.product.type.toString())
        }
        extraData.put(R.string.an_param_renewal_frequency, issueDetailView.frequency)
        extraData.put(R.string.an_param_item_type, calnovoAnalyticsRepository.getAnalyticsValue(R.string.an_param_item_type_subscription))
        calnovoAnalyticsRepository.trackEvent(R.string.an_click_issue_purchase, extraData)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Navigation

    override fun onClickMagazineSubscriptionDialogOption(productId: Int) {
        // Requires a subscription with the chosen product id, since subscriptionSelected[0] throws
        // when the filter finds none. The choice is marked before doClassicSubscription, so the
        // detail passed on carries the selected product.
        if (::issueDetailView.isInitialized) {
            val subscriptionSelected = issueDetailView.subscriptionViews.filter { it.productId == productId }
            val extraData = SparseArray<String>().apply {
                put(R.string.an_param_subscription_name, subscriptionSelected[0].product.name)
            }
            calnovoAnalyticsRepository.trackEvent(R.string.an_click_confirm_sub_selection, extraData)

            cleanUpUnselectedSubscriptions(productId)
            doClassicSubscription()
        }
    }

    override fun onClickGoogleIapMagazineSubscriptionDialogOption(
            productId: Int,
            purchaseMode: PurchaseModeResolver.PurchaseMode, skuId: String?
    ) {
        // Same selection steps as the classic option. A null SKU leaves the selection marked but
        // starts no billing.
        if (::issueDetailView.isInitialized) {
            val subscriptionSelected = issueDetailView.subscriptionViews.filter { it.productId == productId }
            val extraData = SparseArray<String>().apply {
                put(R.string.an_param_subscription_name, subscriptionSelected[0].product.name)
            }
            calnovoAnalyticsRepository.trackEvent(R.string.an_click_confirm_sub_selection, extraData)

            cleanUpUnselectedSubscriptions(productId)
            skuId?.let { handleGooglePurchase(purchaseMode, it) }
        }
    }

    override fun onClickTermsConditions() {
        // The link opened here comes from a different setting than the custom URL checked to build
        // the options dialog.
        navigator.navigateToTermsOfService(configurationRepository.termsAndConditionsUrl)
    }

    override fun onClickPrivacyPolicy() {
        navigator.navigateToPrivacyPolicy(configurationRepository.privacyPolicyUrl)
    }

    override fun openTocList() {
        // Navigates and tracks only once a detail has loaded.
        if (::issueDetailView.isInitialized) {
            navigator.navigateToTocList(issueDetailView.issueName, issueDetailView.issueId, issueDetailView.publicationId)
            trackOpenTocListClickEvent()
        }
    }

    /**
     * Shows a loading indicator around the request; the overload taking an issue id does not. The
     * latest issue's table of contents and the recommendations load once it is known.
     */
    override fun getIssueDetail(publicationId: Int, campaignCode: String) {
        view.showLoading()
        val subscription = magazineProfileInteractor.getLastRecentIssueDetailsFromPublication(publicationId, campaignCode)
                .observeOn(observeOnScheduler)
                .subscribeOn(subscribeOnScheduler)
                .subscribeBy(
                        onNext = {
                            view.hideLoading()
                            showIssueDetail(campaignCode, it)
                            getIssueTocInformationList(issueDetailView.issueId)
                            getRecommendations(publicationId)
                        },
                        onError = {
                            view.hideLoading()
                            handleError(it)
                        }
                )

        addSubscription(subscription)
    }

    /**
     * Loads a specific issue. Unlike the publication overload, it neither loads the table of
     * contents nor the recommendations itself.
     */
    override fun getIssueDetail(publicationId: Int, issueId: Int, campaignCode: String) {
        val subscription = magazineProfileInteractor.getIssueDetails(publicationId, issueId, campaignCode)
                .observeOn(observeOnScheduler)
                .subscribeOn(subscribeOnScheduler)
                .subscribeBy(
                        onNext = {
                            showIssueDetail(campaignCode, it)
                        },
                        onError = {
                            handleError(it)
                        }
                )

        addSubscription(subscription)
    }

    override fun openTocStory(
            issueId: Int,
            articleId: Int,
            position: Int,
            listName: String,
            sourceScreen: String
    ) {
        // The card click is tracked right after the request is registered, without waiting for the
        // story to open.
        view.showLoading()
        val openStorySubscription = calnovoSdkInteractor.openStoryById(issueId, articleId)
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
                .subscribeBy(
                        onNext = {
                            view.hideLoading()
                        },
                        onError = {
                            view.hideLoading()
                            handleError(it)
                        })

        addSubscription(openStorySubscription)

        trackClickIssueProfileCard(issueId, position, listName, sourceScreen, articleId)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Recommendations
    override fun getIssueTocInformationList(issueId: Int) {
        val packageName = configurationRepository.getPackageName()
        // The TOC list is not loaded for these app packages
        if (packageName.contains(PLING_PACKAGE).or(packageName.contains(ZU_PACKAGE))) {
            view.hideTocListGhostModeView()
        } else {
            val tocSubscription = magazineProfileInteractor.getIssueTocInformationList(issueId)
                    .observeOn(observeOnScheduler)
                    .subscribeOn(subscribeOnScheduler)
                    .subscribeBy(
                            onNext = { tocListResponse ->
                                if (tocListResponse.items.isNotEmpty()) {
                                    view.showTocList(tocListResponse)
                                } else {
                                    Log.w(TAG, "TOC list is empty for IssueId: $issueId")
                                }
                                view.hideTocListGhostModeView()
                            },
                            onError = {
                                Log.e(TAG, it.localizedMessage)
                                view.hideTocListGhostModeView()
                            })
            addSubscription(tocSubscription)

        }
    }

    /**
     * Does nothing when recommendations are disabled. Otherwise it fetches them in a background
     * task and maps each one to a minimal IssueView. A null or empty result gives null, so nothing
     * is shown, but the placeholder is still hidden.
     */
    override fun getRecommendations(publicationId: Int) {
        if (recommendationsInteractor.areRecommendationsEnabled) {
            view.showRecommendationsListGhostModeView()
            launchTask(
                    task = {
                        var recommendedIssueList: IssueListResponse? = null
                        val recommendationsList = recommendationsInteractor.getRecommendations(publicationId, RECOMMENDATIONS_LIMIT, DEFAULT_PAGINATION_VALUE, SCENARIO_ID)
                        if (!recommendationsList.isNullOrEmpty()) {
                            recommendedIssueList = IssueListResponse().also {
                                it.issues = recommendationsList.map { issuePubDto ->
                                    IssueView(
                                            issuePubDto.id,
                                            issuePubDto.publicationId.toInt(),
                                            issuePubDto.name,
                                            issuePubDto.coverImage,
                                            issuePubDto.publication.name
                                    )
                                }.toMutableList()
                                // Code "2", where recent issues use "0" and special issues use
                                // "1".
                                it.code = 2.toString()
                            }
                        }
                        recommendedIssueList
                    },
                    doOnSuccess = { responseList ->
                        responseList?.let { view.showRecommendedIssues(it) }
                        view.hideRecommendationsListGhostModeView()
                    },
                    doOnError = { view.hideRecommendationsListGhostModeView() },
                    coroutineDispatchers = coroutineDispatchers
            )
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Purchase
    override fun handleGoogleIapPurchaseFlow(googleEmail: String) {
        // Fetches the device id for the Google account, then restarts billing with the saved SKU
        // and mode. With no pending SKU only the loading indicator is hidden.
        view.showLoading()
        launchTask(
                task = {
                    googleInAppPurchaseInteractor.getDeviceId(googleEmail)
                },
                doOnSuccess = {
                    view.hideLoading()
                    skuToBeBought?.let { googleSku ->
                        view.handleGooglePurchase(selectedPurchaseMode, googleSku)
                    }
                },
                doOnError = {
                    view.hideLoading()
                    view.showFetchZenithIdError()
                },
                coroutineDispatchers = coroutineDispatchers
        )
    }

    override fun processBillingSuccessFlow(purchases: List<PurchaseDto>) {
        for (googlePurchase: PurchaseDto in purchases) {
            // The value is converted to Long and read as milliseconds since the epoch by Date.
            val transactedDate = Date(googlePurchase.transactedDate.toLong())
            // Every purchase in the batch uses the same saved mode, because it is reset only after
            // an entitlement has been validated.
            onGooglePurchaseUpdated(googlePurchase, transactedDate)
        }
    }

    override fun processBillingErrorFlow(billingResultCode: Int) {
        // Three billing codes get their own messages; every other code shows the general in-app
        // error.
        when (billingResultCode) {
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> view.showItemUnavailableError()
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> view.showItemAlreadyOwnedError()
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> view.showBillingUnavailableError()
            else -> view.showGoogleInAppError()
        }
    }

    /**
     * The same check as isGoogleIapSupported; it decides between store billing and the purchase
     * summary in onClickSinglePurchase.
     */
    override fun shouldHandleGooglePurchase(): Boolean = configurationRepository.isGoogleIapSupported()

}
