/*
 * Drives a purchase confirmation screen for three kinds of purchase: a single issue, a magazine
 * subscription or a bundle. One of the set…Info methods builds productPurchaseInfo.
 * fetchPaymentProfile then adds country, state and currency from the user's payment profile and
 * reprices for that country, and doPurchase sends the order through PurchaseManager.
 * productPurchaseInfo is the shared mutable model that nearly every method reads or writes, and
 * doPurchase refuses to order until checkMandatoryFields finds its required values. After an
 * order, a bundle goes straight to its thank-you page, while an issue or subscription first has
 * its entitlement verified and then opens the order result. Each Rx chain is registered through
 * addSubscription and reports back only through the view or navigator.
 */
package app.issue.subscription

import android.util.SparseArray
import analytics.repository.AnalyticsRepository as CalnovoAnalyticsRepository
import app.data.dto.OrderResult
import data.remote.model.dto.PriceDto
import data.remote.model.dto.SubscriptionDto
import app.issue.contract.PurchaseConfirmationContract
import app.issue.contract.PurchaseConfirmationView
import app.navigation.Navigator
import app.cydenex.ErrorReporter
import app.cydenex.IssuePurchaseRepository
import app.cydenex.PaymentProfileInteractor
import app.cydenex.ProductPriceInteractor
import app.cydenex.SubscriptionPriceUtils
import app.payment.model.PaymentValidationView
import app.payment.model.UserPaymentProfile
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter
import app.purchase.PurchaseManager
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import app.repository.regions.RegionsRepository
import app.library.user.UserManagerRepository
import app.ui.helpers.ErrorClassifier
import app.ui.helpers.RxUtils
import app.ui.helpers.formatPrice
import app.navigation.util.StringUtils
import com.braintreepayments.api.p.h0
import com.braintreepayments.api.p.i0
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.data.webservice.configuration.exception.RetrofitException
import com.calnovo.baseapplication.common.data.webservice.mapper.mapping.mapPriceView
import com.calnovo.sdk.data.webservice.model.ZenithResponseDto
import issue.model.BundlePurchaseInfo
import issue.model.BundleResult
import issue.model.IssueDetailView
import issue.model.IssuePurchaseInfo
import issue.model.OrderResultView
import issue.model.PriceView
import issue.model.ProductPurchaseInfo
import issue.model.PurchaseType
import issue.model.SubscriptionPurchaseInfo
import issue.model.SubscriptionView
import java.io.IOException
import rx.Observable
import rx.Scheduler
import rx.lang.kotlin.subscribeBy

/**
 * observeOnScheduler and subscribeOnScheduler are not kept as fields here. They are handed to
 * BasePresenter, and the chains below read them under the same names from there. In those chains
 * observeOn is applied before subscribeOn.
 */
class PurchaseConfirmationPresenter(
    private val view: PurchaseConfirmationView,
    private val purchaseConfirmationInteractor: IssuePurchaseRepository,
    private val paymentInfoInteractor: PaymentProfileInteractor,
    private val userManagerRepository: UserManagerRepository,
    private val configurationRepository: ConfigurationRepository,
    private val purchaseManager: PurchaseManager,
    private val productPriceInteractor: ProductPriceInteractor,
    private val errorLogRepository: ErrorReporter,
    observeOnScheduler: Scheduler,
    subscribeOnScheduler: Scheduler,
    private val navigator: Navigator,
    private val calnovoAnalyticsRepository: CalnovoAnalyticsRepository,
    private val regionsRepository: RegionsRepository
) : BasePresenter(observeOnScheduler, subscribeOnScheduler), PurchaseConfirmationContract {

    /**
     * Read on first access and then cached for the presenter's life. setSingleIssueInfo, parts of
     * setMagazineSubscriptionInfo and defaultProducts call getCurrentDistributionPlatform()
     * directly instead, so they see the value at each call.
     */
    private val distributionPlatform: Int by lazy { configurationRepository.getCurrentDistributionPlatform() }
    /**
     * Null until setSingleIssueInfo, setMagazineSubscriptionInfo or setBundleInfo runs. Each of
     * these replaces the whole object, so values that addPaymentInfoToModel wrote to an earlier
     * object are not carried over, and the payment profile has to be fetched after the set call.
     */
    private var productPurchaseInfo: ProductPurchaseInfo? = null
    /**
     * Nullable but starts as false. doPurchase overwrites it, and goToOrderResult reads it with a
     * false fallback.
     */
    private var freeTrial: Boolean? = false
    /**
     * Set only when checkCouponRedeemed finds a matching coupon, and cleared by couponNotApplied
     * and when the coupon is removed.
     * It goes to the thank-you page, and in subscription analytics it replaces the campaign code
     * passed in.
     */
    private var appliedCampaignCode: String? = null
    /**
     * Gathers what handle3DSecureOnPurchase needs. fillPaymentValidationData fills the payer
     * fields, while showPriceAndTaxes and displayCouponRedeemedInfo overwrite amount. The amount
     * sent is therefore whichever price was written last.
     */
    private val paymentValidationView = PaymentValidationView()

    override fun setSingleIssueInfo(issueDetailView: IssueDetailView) {
        // Stores the publication and issue ids with the interactor before the model is built.
        purchaseConfirmationInteractor.saveLastIssueProfileToPurchaseData(issueDetailView.publicationId, issueDetailView.issueId)
        val productId = issueDetailView.productView.id
        // The same single-purchase price view is looked up again two lines down for display, so
        // priceId and the shown price come from one source.
        val priceId = issueDetailView.getSinglePurchasePriceView(configurationRepository.getCurrentDistributionPlatform()).id
        // Only issuePurchaseInfo is supplied; the subscription and bundle parts are left at the
        // constructor's defaults, and checkProductTypeData later needs issuePurchaseInfo to be
        // non-null.
        productPurchaseInfo = ProductPurchaseInfo(
            type = PurchaseType.Issue,
            productId = productId,
            priceId = priceId,
            issuePurchaseInfo = IssuePurchaseInfo(issueDetailView)
        )
        with(issueDetailView) {
            view.showSingleIssueInfo(coverImage, publicationName, issueName)
        }
        val priceInfo = issueDetailView.getSinglePurchasePriceView(configurationRepository.getCurrentDistributionPlatform())
        // isFreeTrial defaults to false, so any coupon on this price is ignored and the full
        // prices are shown.
        showPriceAndTaxes(priceInfo)
    }

    override fun setMagazineSubscriptionInfo(issueDetailView: IssueDetailView, campaignCode: String) {
        purchaseConfirmationInteractor.saveLastIssueProfileToPurchaseData(issueDetailView.publicationId, issueDetailView.issueId)
        // Uses the cached distributionPlatform. priceId is taken from the first price, so the
        // subscription's prices list must not be empty.
        val productId = issueDetailView.getSubscription(distributionPlatform).product.id
        val priceId = issueDetailView.getSubscription(distributionPlatform).prices[0].id
        // campaignCode is kept inside SubscriptionPurchaseInfo, where updatePrice later reads it
        // to reprice the subscription for the payer's country.
        productPurchaseInfo = ProductPurchaseInfo(
            type = PurchaseType.Subscription,
            productId = productId,
            priceId = priceId,
            issuePurchaseInfo = null,
            subscriptionPurchaseInfo = SubscriptionPurchaseInfo(issueDetailView, campaignCode)
        )
        with(issueDetailView) {
            val numberOfIssues = getNumberOfIssuesInSubscription(configurationRepository.getCurrentDistributionPlatform())
            view.showMagazineSubscriptionInfo(latestIssue.coverImage, publicationName, numberOfIssues)
            val priceInfo = issueDetailView.getSubscriptionPriceView(configurationRepository.getCurrentDistributionPlatform())
            // Passes true for isFreeTrial, so if the price carries a coupon the after-coupon
            // prices are displayed.
            showPriceAndTaxes(priceInfo, true)
        }
    }

    /**
     * The caller supplies the price and its coupon directly. The coupon is stored in
     * BundlePurchaseInfo, and getCoupon sends it with the order only on the free-trial path.
     */
    override fun setBundleInfo(price: PriceView, coupon: PriceView.Coupon?, isFreeTrial: Boolean) {
        productPurchaseInfo = ProductPurchaseInfo(
                type = PurchaseType.Bundle,
                productId = price.productId,
                priceId = price.id,
                issuePurchaseInfo = null,
                subscriptionPurchaseInfo = null,
                bundlePurchaseInfo = BundlePurchaseInfo(coupon)
        )

        view.showBundleInfo()
        showPriceAndTaxes(price, isFreeTrial)
    }

    override fun getPaymentProfile(isFreeTrial: Boolean, updatePrice: Boolean) {
        // When Google in-app purchase is supported, nothing is fetched or shown here.
        if (configurationRepository.isGoogleIapSupported) return

        if (userManagerRepository.isUserLogged) {
            fetchPaymentProfile(updatePrice,isFreeTrial)
        } else {
            // A logged-out user is sent to sign-in for a result, and no profile is fetched on this
            // path.
            navigator.navigateToSignInForResult(view.getSignInTitle(), view.getSourceScreen())
        }
    }

    /**
     * A non-empty code takes the campaign-code request in updateMagazinePrice. An empty string is
     * treated as no coupon and reloads the default price. The true flag makes the result pass
     * through the coupon check.
     */
    override fun checkPriceWithCouponCode(couponCode: String) {
        updateMagazinePrice(couponCode, true)
    }

    override fun checkPriceAfterRemovingCouponCode() {
        // Cleared before the reload, so the thank-you page and analytics stop using the removed
        // coupon even if the reload fails.
        appliedCampaignCode = null
        updateMagazinePrice("", updateAddCouponDialog = false)
    }

    override fun getUpdatedPrice(isFreeTrial: Boolean) {
        // Unlike getPaymentProfile, this skips the in-app and login checks and always reprices
        // after loading the profile.
        fetchPaymentProfile(true,isFreeTrial)
    }

    /**
     * onClickPurchaseButton calls this with one argument, so purchaseNonce takes its default from
     * PurchaseConfirmationContract.
     */
    override fun doPurchase(isFreeTrial: Boolean, purchaseNonce: String?) {
        // Kept so that goToOrderResult can pass the flag to the thank-you page after the
        // asynchronous order and verification.
        freeTrial = isFreeTrial
        // Tracking runs before the field check, so the click is recorded even when the purchase is
        // refused.
        trackClickConfirmPurchase(isFreeTrial)

        // This guarantees that priceId, countryCode and countryCurrency are non-null, which the !!
        // arguments below rely on. stateCode may still be null.
        if (checkMandatoryFields(productPurchaseInfo)) {
            // Rotation is re-enabled in both purchaseCallback and purchaseError. The blocking
            // loader is hidden by purchaseError, by the bundle branch, or later by verifyCallback
            // and verifyError.
            view.blockRotationUI()
            view.showBlockingLoadingNonDismissable()
            val purchase = productPurchaseInfo?.let {
                purchaseManager.makePurchase(
                    userManagerRepository.userId,
                    it.countryCode!!,
                    it.stateCode,
                    it.countryCurrency!!,
                    it.productId,
                    it.priceId!!,
                    getCoupon(it, isFreeTrial),
                    purchaseNonce
                ).observeOn(observeOnScheduler).subscribeOn(subscribeOnScheduler)
            }
            // purchase is null only when productPurchaseInfo is null, and checkMandatoryFields has
            // already ruled that out.
            purchase?.let {
                addSubscription(
                    it.subscribeBy(
                        onNext = { orderResponse -> purchaseCallback(orderResponse, isFreeTrial) },
                        onError = { error -> purchaseError(error) }
                    )
                )
            }
        } else {
            view.onPurchaseUnexpectedError()
        }
    }

    private fun purchaseCallback(orderResponse: OrderResult, isFreeTrial: Boolean) {
        view.allowRotationUI()
        // A bundle hides the loader itself and goes to its own thank-you page with no entitlement
        // check. Any other type keeps the loader visible until verifyEntitlement finishes.
        if (productPurchaseInfo?.type == PurchaseType.Bundle) {
            view.hideBlockingLoadingNonDismissable()
            navigator.navigateToAycrThankYouPage(prepareBundleResult(orderResponse), isFreeTrial)
            navigator.closeScreen()
        } else {
            notifyPurchaseDone()
            verifyEntitlement(orderResponse)
        }
    }

    private fun purchaseError(error: Throwable) {
        view.allowRotationUI()
        view.hideBlockingLoadingNonDismissable()
        // Only HTTP errors can carry a server message. A parsed error body with its internalCode
        // and message goes to showPurchaseError, while a missing body, a missing error object or
        // any non-Retrofit throwable ends as an unexpected error.
        if (error is RetrofitException) {
            when (error.kind) {
                RetrofitException.NETWORK -> view.onPurchaseNetworkError()
                RetrofitException.HTTP -> try {
                    with(error.getErrorBodyAs(ZenithResponseDto::class.java)?.error) {
                        if (this != null) view.showPurchaseError(error, this.internalCode, this.message)
                        else view.onPurchaseUnexpectedError()
                    }
                } catch (exception: IOException) {
                    view.onPurchaseUnexpectedError()
                }
                RetrofitException.UNEXPECTED -> view.onPurchaseUnexpectedError()
            }
        } else {
            view.onPurchaseUnexpectedError()
        }
    }

    private fun fetchPaymentProfile(updatePrice: Boolean, isFreeTrial: Boolean) {
        // On success nothing in this method hides the loading indicator. hideLoading comes from
        // getUserPaymentToken, which is reached only after a valid profile's currency lookup
        // succeeds.
        view.showLoading()
        val userId = userManagerRepository.userId
        addSubscription(
            paymentInfoInteractor.getUserPaymentProfile(userId)
                .flatMap {
                    // The country and state names are added before anything downstream sees the
                    // profile.
                    addCountryNameAndStateName(it)
                }
                .observeOn(observeOnScheduler)
                .subscribeOn(subscribeOnScheduler)
                .subscribe(
                    {
                        // The order matters. The country and state must be in the model before
                        // updatePrice reads them, and addPaymentInfoToModel also starts the
                        // availability check and the currency lookup.
                        addPaymentInfoToModel(it)
                        showPaymentProfile(it)
                        showBillingInfo(it)
                        // This step requires a non-null profile.
                        fillPaymentValidationData(it!!)
                        // The reprice starts at once, in parallel with the currency lookup that
                        // addPaymentInfoToModel started, and it uses only the country and state
                        // already written.
                        if (updatePrice) updatePrice(isFreeTrial)
                    },
                    {
                        view.hideLoading()
                        if (ErrorClassifier.isNetworkError(it)) view.onPaymentProfileNetworkError()
                        else view.onPaymentProfileUnexpectedError()
                    }
                )
            )

    }

    private fun updatePrice(isFreeTrial: Boolean) {
        // Dispatches on the purchase type. A subscription is repriced with its stored campaign
        // code, where an empty code loads the default price. A bundle is repriced with the stored
        // country and state. A null model does nothing.
        when (productPurchaseInfo?.type) {
            is PurchaseType.Issue -> updateIssuePrice()
            is PurchaseType.Subscription -> with(productPurchaseInfo?.subscriptionPurchaseInfo?.campaignCode) { updateMagazinePrice(this, updateAddCouponDialog = false) }
            is PurchaseType.Bundle -> { with(productPurchaseInfo?.countryCode) { checkProductPriceForBundle(this, productPurchaseInfo?.stateCode, isFreeTrial) } }
            else -> {}
        }
    }

    private fun checkProductPriceForBundle(countryCode: String?, stateCode: String?, isFreeTrial: Boolean) {
        // A missing state is sent as an empty string. A missing productId or countryCode means no
        // request is made at all.
        val stateCodeNotNull = stateCode ?: ""

        productPurchaseInfo?.productId?.toLong()?.let { productId ->
            countryCode?.let { countryCodeNotNull ->
                addSubscription(productPriceInteractor.getProductPrice(productId, countryCodeNotNull, stateCodeNotNull)
                    .observeOn(observeOnScheduler)
                    .subscribeOn(subscribeOnScheduler)
                    .subscribeBy(
                        onNext = { productPriceForBundleCallback(it, isFreeTrial) },
                        onError = { view.showPriceError() }
                    )
                )
            }
        }
    }

    /**
     * Stores the country-specific productId, priceId and coupon, so that the later order and
     * getCoupon use this price rather than the one from setBundleInfo.
     */
    private fun productPriceForBundleCallback(priceView: PriceView, isFreeTrial: Boolean) {
        productPurchaseInfo?.let {
            it.productId = priceView.productId
            it.priceId = priceView.id
            it.bundlePurchaseInfo?.coupon = priceView.coupon
        }
        showPriceAndTaxes(priceView, isFreeTrial)
    }

    /**
     * Does nothing silently unless the magazine info, both ids and the payer's country are known.
     * A null campaignCode also does nothing, an empty one loads the default products, and any
     * other value requests prices for that campaign.
     */
    private fun updateMagazinePrice(campaignCode: String?, updateAddCouponDialog: Boolean = false) {
        val subscriptionPurchaseInfo = productPurchaseInfo?.subscriptionPurchaseInfo
        val issueId = subscriptionPurchaseInfo?.magazineInfo?.issueId
        val publicationId = subscriptionPurchaseInfo?.magazineInfo?.publicationId
        val countryCode = productPurchaseInfo?.countryCode
        if (subscriptionPurchaseInfo?.magazineInfo != null && issueId != null && publicationId != null && countryCode != null) {
            if (campaignCode != null) {
                if (campaignCode.isEmpty()) {
                    // The request passes false as its flag, and the presenter itself goes into
                    // DefaultProductsMapper. For example, checkPriceWithCouponCode("") reaches
                    // updateMagazinePriceAndModel with updateAddCouponDialog true and no coupon
                    // code, so checkCouponRedeemed falls through to couponNotApplied.
                    addSubscription(purchaseConfirmationInteractor
                        .getIssueOrPublication(issueId, publicationId, countryCode, false)
                        .map(DefaultProductsMapper(this, issueId, publicationId, countryCode, updateAddCouponDialog))
                        .observeOn(observeOnScheduler)
                        .subscribeOn(subscribeOnScheduler)
                        .subscribeBy(
                            onNext = { updateMagazinePriceAndModel(it, updateAddCouponDialog) },
                            onError = { error ->
                                if (ErrorClassifier.isNetworkError(error)) view.onPaymentProfileNetworkError()
                                else view.onPaymentProfileUnexpectedError()
                            }
                        ))
                } else {
                    // The response must contain publicationDetails. Its subscriptions are narrowed
                    // by defaultProducts, and the result goes to MagazinePriceUpdater along with
                    // the presenter and the request values.
                    addSubscription(purchaseConfirmationInteractor
                        .getIssueOrPublicationWithCampaignCode(
                            issueId,
                            publicationId,
                            countryCode,
                            false,
                            campaignCode
                        )
                        .map { publicationDetailsDto ->
                            defaultProducts(publicationDetailsDto.publicationDetails!!.subscriptionDtos)
                        }
                        .observeOn(observeOnScheduler)
                        .subscribeOn(subscribeOnScheduler)
                        .subscribeBy(
                            onNext = MagazinePriceUpdater(
                                campaignCode,
                                this,
                                issueId,
                                publicationId,
                                countryCode,
                                updateAddCouponDialog
                            ),
                            onError = { error ->
                                view.hideBlockingLoadingNonDismissable()
                                if (updateAddCouponDialog) {
                                    // Only the coupon flow gets the coupon error, and both flows
                                    // then get a payment-profile error as well.
                                    view.onCouponUnexpectedError()
                                }
                                if (ErrorClassifier.isNetworkError(error)) view.onPaymentProfileNetworkError()
                                else view.onPaymentProfileUnexpectedError()
                            }
                        ))
                }
            }
        }
    }

    /**
     * Keeps each subscription that has at least one price marked defaultProduct == 1 for the
     * current platform. For example, given one subscription whose price is marked 1 for this
     * platform and another whose price is marked 0, only the first is kept. An empty input gives
     * an empty list.
     */
    fun defaultProducts(subscriptionsDto: List<SubscriptionDto>): List<SubscriptionDto> =
        subscriptionsDto.filter { subscription ->
            subscription.prices.any { price ->
                price.defaultProduct == 1 && price.distributionPlatform == configurationRepository.getCurrentDistributionPlatform()
            }
        }

    /**
     * Uses the first subscription and its first price, so both lists must be non-empty. Writing
     * that price into the stored subscription is what lets getCoupon, getNumberOfIssues and 3-D
     * Secure later use the repriced values.
     */
    fun updateMagazinePriceAndModel(subscriptionDtos: List<SubscriptionDto>, updateAddCouponDialog: Boolean, couponCode: String? = null) {
        val subscriptionDto = subscriptionDtos[0]
        val price = subscriptionDto.prices[0]
        val priceView = price.mapPriceView()
        // the list is looked up once: emptied, the subscription no longer matches the platform
        val prices = productPurchaseInfo?.subscriptionPurchaseInfo?.magazineInfo?.getSubscription(distributionPlatform)?.prices
        prices?.clear()
        prices?.add(priceView)
        // The after-coupon prices are shown only when a coupon code was given. For example, "ABC"
        // passes true, while null or an empty string passes false.
        showPriceAndTaxes(priceView, !StringUtils.isEmptyOrNull(couponCode))
        val product = subscriptionDto.product
        // The product's credits go to coupon tracking as the number of issues.
        val numberIssues = product.credits
        // The coupon check runs only in the coupon-dialog flow, and a default reload never changes
        // appliedCampaignCode here.
        if (updateAddCouponDialog) {
            checkCouponRedeemed(price, priceView, couponCode, numberIssues)
        }
    }

    private fun checkCouponRedeemed(priceDto: PriceDto, priceView: PriceView, couponCode: String?, numberIssues: Int?) {
        // Succeeds only when the price has a coupon whose campaignShortCode equals the entered
        // code, ignoring case; for example, "spring" matches "SPRING". The stored value is the
        // coupon's campaignCode, not the short code the user typed.
        if (couponCode != null && isCouponApplied(couponCode, priceDto)) {
            displayCouponRedeemedInfo(priceView, couponCode)
            appliedCampaignCode = priceDto.coupon?.campaignCode
            trackCouponApplied(appliedCampaignCode, numberIssues)
        } else {
            couponNotApplied()
        }
    }

    private fun updateIssuePrice() {
        val issueId = productPurchaseInfo?.issuePurchaseInfo?.issueDetailView?.issueId
        val publicationId = productPurchaseInfo?.issuePurchaseInfo?.issueDetailView?.publicationId
        val countryCode = productPurchaseInfo?.countryCode
        // Requires the issue view, both ids and the payer's country. Otherwise the price shown by
        // setSingleIssueInfo stays.
        if (productPurchaseInfo?.issuePurchaseInfo?.issueDetailView != null &&
            issueId != null && publicationId != null && countryCode != null
        ) {
            // The request is made with its flag set to true, and FirstPriceExtractor reduces the
            // response to one price. That price replaces every entry in the issue's priceViews and
            // is then displayed.
            addSubscription(purchaseConfirmationInteractor
                .getIssueOrPublication(issueId, publicationId, countryCode, true)
                .map(FirstPriceExtractor)
                .observeOn(observeOnScheduler)
                .subscribeOn(subscribeOnScheduler)
                .subscribeBy(
                    onNext = {
                        val priceView = it.mapPriceView()
                        productPurchaseInfo?.issuePurchaseInfo?.issueDetailView?.priceViews?.clear()
                        productPurchaseInfo?.issuePurchaseInfo?.issueDetailView?.priceViews?.add(priceView)
                        showPriceAndTaxes(priceView)
                    },
                    onError = { error ->
                        if (ErrorClassifier.isNetworkError(error)) view.onPaymentProfileNetworkError()
                        else view.onPaymentProfileUnexpectedError()
                    }
                ))
        }
    }

    private fun verifyEntitlement(orderResponse: OrderResult) {
        var isSinglePurchase = false
        var issueDetailView: IssueDetailView? = null
        var numberIssues = 0
        // purchaseCallback routes bundles elsewhere, so only Issue and Subscription are expected
        // here. An issue checks its own id, while a subscription checks the magazine's issueId and
        // counts its issues for the order result.
        val issueId: Int = when (productPurchaseInfo?.type) {
            PurchaseType.Issue -> {
                isSinglePurchase = true
                val issuePurchaseInfo = productPurchaseInfo!!.issuePurchaseInfo!!
                issueDetailView = issuePurchaseInfo.issueDetailView
                issueDetailView!!.issueId
            }
            PurchaseType.Subscription -> {
                val subscription = productPurchaseInfo!!.subscriptionPurchaseInfo!!
                issueDetailView = subscription.magazineInfo
                // Reads the stored subscription, which updateMagazinePriceAndModel may have
                // repriced, so a mini-subscription coupon changes the count.
                numberIssues = getNumberOfIssues(subscription.magazineInfo.getSubscription(distributionPlatform))
                issueDetailView!!.issueId
            }
            else -> 0
        }
        // The order has already gone through by this point. A failed check still leads to the
        // order result, and only a check that returns false keeps the user on this screen.
        addSubscription(
            purchaseConfirmationInteractor
                .verifyEntitlement(issueId)
                .observeOn(observeOnScheduler)
                .subscribeOn(subscribeOnScheduler)
                .subscribeBy(
                    onNext = { verifyCallback(it, orderResponse, numberIssues, issueDetailView!!, isSinglePurchase) },
                    onError = { verifyError(it, orderResponse, numberIssues, issueDetailView!!, isSinglePurchase) }
                )
        )
    }

    private fun verifyCallback(
        isVerified: Boolean, orderResponse: OrderResult,
        numberIssues: Int, issueDetailView: IssueDetailView, isSinglePurchase: Boolean
    ) {
        view.hideBlockingLoadingNonDismissable()
        // When isVerified is false the loader is hidden but there is no navigation and no message.
        if (isVerified) goToOrderResult(orderResponse, numberIssues, issueDetailView, isSinglePurchase)
    }

    private fun verifyError(
        error: Throwable, orderResponse: OrderResult, numberIssues: Int,
        issueDetailView: IssueDetailView, isSinglePurchase: Boolean
    ) {
        // The error is reported with both ids before the user still proceeds, because the order
        // call has already returned a result.
        errorLogRepository.sendError(error, "PublicationId: ${issueDetailView.publicationId} - IssueId: ${issueDetailView.issueId}")
        view.hideBlockingLoadingNonDismissable()
        goToOrderResult(orderResponse, numberIssues, issueDetailView, isSinglePurchase)
    }

    private fun addCountryNameAndStateName(userPaymentProfile: UserPaymentProfile?): Observable<UserPaymentProfile?> =
        if (userPaymentProfile != null && userPaymentProfile.isValid) {
            Observable.zip(
                    regionsRepository.getCountryName(userPaymentProfile.countryCode),
                    regionsRepository.getStateName(userPaymentProfile.provinceCode, userPaymentProfile.countryCode),
                    CountryStateZipper(userPaymentProfile)
            )
        } else {
            Observable.just(userPaymentProfile)
        }

    private fun addPaymentInfoToModel(paymentProfile: UserPaymentProfile?) {
        // An invalid profile leaves country, state and currency unset, so doPurchase keeps
        // refusing until a valid profile is loaded.
        if (paymentProfile != null && paymentProfile.isValid) {
            productPurchaseInfo?.countryCode = paymentProfile.countryCode
            productPurchaseInfo?.stateCode = paymentProfile.provinceCode
            checkIssueAvailabilityOnCountry(paymentProfile.countryCode)
            setCountryDefaultCurrency()
        }
    }

    private fun checkIssueAvailabilityOnCountry(countryCode: String) {
        // Bundles are skipped. For any other type the publication id comes from the issue or the
        // magazine, and if productPurchaseInfo is null the request still goes out with
        // publicationId 0.
        if (productPurchaseInfo?.type != PurchaseType.Bundle) {
            var publicationId = 0

            when (productPurchaseInfo?.type) {
                is PurchaseType.Issue -> {
                    productPurchaseInfo!!.issuePurchaseInfo!!.apply {
                        publicationId = this.issueDetailView.publicationId
                    }
                }
                is PurchaseType.Subscription -> productPurchaseInfo!!.subscriptionPurchaseInfo!!.apply {
                    publicationId = this.magazineInfo.publicationId
                }
                else -> {}
            }
            // A true result shows the restriction disclaimer, and a false one changes nothing.
            // Errors go only to ErrorLogger, so the user sees nothing.
            addSubscription(
                purchaseConfirmationInteractor.isPublicationForPaymentCountryRestricted(publicationId, countryCode)
                    .observeOn(observeOnScheduler)
                    .subscribeOn(subscribeOnScheduler)
                    .subscribeBy(
                        onNext = { if (it) view.showDisclaimerPublicationRestricted() },
                        onError = { ErrorLogger.invoke(it) })
            )
        }
    }

    private fun getNumberOfIssues(subscriptionView: SubscriptionView): Int {
        // For a mini-subscription coupon the count is the coupon's amountOne; for example, an
        // amountOne of 3 gives 3, and a missing value gives 0. For any other coupon or no coupon,
        // the product's credits are used, for example 12.
        val priceView = SubscriptionPriceUtils.getSubscriptionPriceView(subscriptionView)
        val coupon = priceView?.coupon
        return if (isMiniSubscription(coupon)) {
            coupon?.amountOne?.toInt() ?: 0
        } else {
            subscriptionView.product.credits
        }
    }

    private fun isMiniSubscription(coupon: PriceView.Coupon?): Boolean {
        // True only for a non-null coupon whose type equals MINI_SUB_COUPON_ID.
        return coupon != null && coupon.type == PriceView.Coupon.MINI_SUB_COUPON_ID
    }

    /**
     * A subscription sends the coupon on the first stored price, which reflects the last reprice.
     * A bundle sends its coupon only on a free trial, and an issue never sends one.
     */
    private fun getCoupon(purchaseInfo: ProductPurchaseInfo, isFreeTrial: Boolean): PriceView.Coupon? =
        when (purchaseInfo.type) {
            is PurchaseType.Subscription -> {
                purchaseInfo.subscriptionPurchaseInfo!!
                    .magazineInfo.getSubscription(distributionPlatform).prices[0].coupon
            }
            is PurchaseType.Bundle -> {
                if (isFreeTrial) {
                    purchaseInfo.bundlePurchaseInfo!!.coupon
                } else {
                    null
                }
            }
            else -> null
        }

    private fun showBillingInfo(userPaymentProfile: UserPaymentProfile?) {
        if (userPaymentProfile != null && userPaymentProfile.isValid) {
            userPaymentProfile.run {
                view.showBillingInfo(address, city, stateName, countryName)
                // The state row is hidden when stateName is null or empty, for example when the
                // payer's country has no provinces.
                view.hideState(stateName.isNullOrEmpty())
            }
        }
    }

    private fun showPaymentProfile(userProfile: UserPaymentProfile?) {
        if (userProfile != null && userProfile.isValid) {
            // The provider is compared with "PayPal" ignoring case, and that path requires
            // emailPaypal to be set. A null or invalid profile leads to the payment-information
            // screen with the add-payment-method title.
            if (userProfile.provider.equals("PayPal", ignoreCase = true)) view.showPaypalPaymentProfile(userProfile.emailPaypal!!)
            else view.showCreditCardPaymentProfile(userProfile)
        } else navigator.navigateToPaymentInformationForResult(R.string.an_action_add_payment_method, view.getSourceScreen())
    }

    /**
     * The && chain stops at the first false value, and the non-null checks let
     * checkProductTypeData take a non-null argument.
     */
    private fun checkMandatoryFields(purchaseInfo: ProductPurchaseInfo?): Boolean =
        purchaseInfo != null &&
                purchaseInfo.priceId != null &&
                purchaseInfo.countryCode != null &&
                purchaseInfo.countryCurrency != null &&
                checkProductTypeData(purchaseInfo)

    private fun checkProductTypeData(purchaseInfo: ProductPurchaseInfo): Boolean {
        // This when is used as an expression with no else branch, so the compiler requires these
        // three cases to cover PurchaseType, and a new purchase type has to be added here.
        return when (purchaseInfo.type) {
            is PurchaseType.Issue -> purchaseInfo.issuePurchaseInfo != null
            is PurchaseType.Subscription -> purchaseInfo.subscriptionPurchaseInfo != null
            is PurchaseType.Bundle -> purchaseInfo.bundlePurchaseInfo != null
        }
    }

    /**
     * price is tax-inclusive, priceAfterDiscount is before tax, and taxes is their difference. The
     * after-coupon figures are used only when there is a coupon and isFreeTrial is true. For
     * example, 12.00 inclusive and 10.00 before tax show taxes of 2.00.
     */
    private fun showPriceAndTaxes(priceView: PriceView, isFreeTrial: Boolean = false) {
        showTaxRate(priceView)

        val currency = priceView.displayCurrency
        val currencyCode = currency.code

        val price = if (priceView.coupon != null) {
            if (isFreeTrial)
                priceView.taxInclusiveDisplayPriceAfterCoupon
            else
                priceView.taxInclusiveDisplayPrice
        } else {
            priceView.taxInclusiveDisplayPrice
        }

        var priceAfterDiscount = if (priceView.coupon != null) {
            if (isFreeTrial)
                priceView.displayPriceAfterCoupon
            else
                priceView.displayPrice
        } else {
            priceView.displayPrice
        }

        val taxes = price - priceAfterDiscount
        // The tax-inclusive figure becomes the 3-D Secure amount unless displayCouponRedeemedInfo
        // overwrites it afterwards.
        paymentValidationView.amount = price.toString()
        view.showPriceInfo(priceAfterDiscount, taxes, currencyCode, price)
    }

    private fun showTaxRate(priceView: PriceView) {
        // A null taxRate shows no rate. Otherwise the rate is treated as a fraction; for example,
        // 0.25 gives 25.0 with isTaxInteger true, and 0.125 gives 12.5 with isTaxInteger false.
        priceView.taxRate?.let {
            val tax = it.toDouble() * 100
            val isTaxInteger = tax % 1 == 0.0
            view.showTaxRate(tax, isTaxInteger)
        }
    }

    private fun displayCouponRedeemedInfo(priceView: PriceView, campaignShortCode: String) {
        val currency = priceView.displayCurrency
        val currencyCode = currency.code
        val finalPrice = currencyCode.formatPrice(priceView.taxInclusiveDisplayPriceAfterCoupon)
        // The discount is shown as a negative number. For example, 12.00 before the coupon and
        // 9.00 after it gives -3.00, with a final price of 9.00.
        val discount =
            -(priceView.taxInclusiveDisplayPrice - priceView.taxInclusiveDisplayPriceAfterCoupon)
        val formattedDiscount = currencyCode.formatPrice(discount)
        // This runs after showPriceAndTaxes in updateMagazinePriceAndModel, so the coupon price
        // replaces the full price as the 3-D Secure amount.
        paymentValidationView.amount = priceView.taxInclusiveDisplayPriceAfterCoupon.toString()
        view.onCouponApplied(
            campaignShortCode,
            formattedDiscount,
            finalPrice
        )
    }

    private fun isCouponApplied(campaignShortCode: String, priceDto: PriceDto): Boolean {
        return priceDto.coupon != null && priceDto.coupon!!.campaignShortCode.equals(
            campaignShortCode,
            ignoreCase = true
        )
    }

    private fun couponNotApplied() {
        // Hides the blocking loader and clears any earlier applied code, so a later failed attempt
        // also removes a coupon that was accepted before.
        view.hideBlockingLoadingNonDismissable()
        view.onCouponNotApplied()
        appliedCampaignCode = null
    }

    override fun clickEditPaymentProfile() {
        navigator.navigateToPaymentSummary(view.getPaymentUpdateSourceScreen())
    }

    private fun notifyPurchaseDone() {
        // Requires the model to be set. Bundles never reach this method, and the else branch only
        // covers that case.
        productPurchaseInfo!!.let { purchaseInfo ->
            when (purchaseInfo.type) {
                is PurchaseType.Issue -> {
                    val publicationId = purchaseInfo.issuePurchaseInfo!!.issueDetailView.publicationId
                    val issueId = purchaseInfo.issuePurchaseInfo!!.issueDetailView.issueId
                    view.notifyIssuePurchaseDone(publicationId, issueId)
                }
                is PurchaseType.Subscription -> {
                    val publicationId = purchaseInfo.subscriptionPurchaseInfo!!.magazineInfo.publicationId
                    val issueId = purchaseInfo.subscriptionPurchaseInfo!!.magazineInfo.issueId
                    view.notifyMagazineSubscriptionPurchaseDone(publicationId, issueId)
                }
                else -> {}
            }
        }
    }

    private fun goToOrderResult(
        orderResponse: OrderResult,
        numberIssues: Int,
        issueDetailView: IssueDetailView,
        isSinglePurchase: Boolean
    ) {
        val issueId: Int
        val coverImage: String
        val issueName: String
        // A single purchase shows the bought issue, while a subscription shows the magazine's
        // latest issue. The publication fields come from the same view in both cases.
        if (isSinglePurchase) {
            issueId = issueDetailView.issueId
            coverImage = issueDetailView.coverImage
            issueName = issueDetailView.issueName
        } else {
            issueId = issueDetailView.latestIssue.issueId
            coverImage = issueDetailView.latestIssue.coverImage
            issueName = issueDetailView.latestIssue.issueName
        }
        val publicationId = issueDetailView.publicationId
        val issueLegacyId = issueDetailView.issueLegacyId
        val publicationName = issueDetailView.publicationName
        // The total and currency come from the order response, not from the price that was
        // displayed.
        val price = orderResponse.total
        val currency = orderResponse.currency.code
        val orderResultView =
            OrderResultView(isSinglePurchase, publicationId, issueId, issueLegacyId, publicationName, issueName, coverImage, numberIssues, price, currency)
        navigator.navigateToThankYouPage(orderResultView, appliedCampaignCode, freeTrial ?: false)
        navigator.closeScreen()
    }

    override fun onClickPurchaseButton(isFreeTrial: Boolean) {
        // 3-D Secure verification runs only when it is enabled, the view is not in PayPal mode and
        // this is not a free trial. For example, an enabled card purchase that is not a trial is
        // verified, while a free trial or a PayPal payment orders at once without a nonce.
        if (purchaseConfirmationInteractor.is3DSecureEnabled()) {
            if (!view.isInPayPalMode() && !isFreeTrial) {
                handle3DSecureOnPurchase()
            } else {
                doPurchase(isFreeTrial)
            }
        } else {
            doPurchase(isFreeTrial)
        }
    }

    /**
     * Fills an h0 and an i0 from paymentValidationView and hands the i0 to the view. The purchase
     * itself is not started here, so doPurchase has to be called afterwards, with a nonce.
     */
    private fun handle3DSecureOnPurchase() {
        val billingAddress = h0()
        billingAddress.b(paymentValidationView.userName)
        billingAddress.f(paymentValidationView.userLastName)
        billingAddress.e(paymentValidationView.userAddress)
        billingAddress.c(paymentValidationView.userCity)
        billingAddress.a(paymentValidationView.userCountryCode)
        billingAddress.d(paymentValidationView.userPostalCode)

        val validationRequest = i0()
        validationRequest.d(paymentValidationView.nonce)
        validationRequest.a(paymentValidationView.amount)
        validationRequest.c(paymentValidationView.userEmail)
        validationRequest.a(billingAddress)
        validationRequest.e("2")

        view.performPaymentVerification(validationRequest)
    }

    private fun prepareBundleResult(orderResponse: OrderResult): BundleResult {
        val productId = productPurchaseInfo?.productId ?: 0
        val currency = orderResponse.currency.code
        val price = orderResponse.total
        // A total above zero counts as paid. Zero, or anything lower, gives "Free subscription".
        val description = if (price > 0) "Paid subscription" else "Free subscription"

        return BundleResult(productId, description, currency, price)
    }

    override fun getUserPaymentToken() {
        addSubscription(RxUtils.subscribeErrorSafe(
            paymentInfoInteractor.getUserInfo()
                .flatMap {
                    // The token request is made for the user's id with the model's currency. On
                    // the path through setCountryDefaultCurrency that currency is already stored,
                    // but a direct call made earlier can pass null.
                    paymentInfoInteractor.getBrainTreeToken(it.id, "braintree", productPurchaseInfo?.countryCurrency)
                }.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler),
            { token ->
                view.hideLoading()
                view.onBrainTreeTokenReceived(token)
            },
            {
                // Any failure in either step hides the loading indicator and shows the general
                // payment-profile error.
                view.hideLoading()
                view.onPaymentProfileUnexpectedError()
            }
        ))
    }

    private fun setCountryDefaultCurrency() {
        addSubscription(
            purchaseConfirmationInteractor.getDefaultCurrencyForCountry(productPurchaseInfo?.countryCode!!)
                .observeOn(observeOnScheduler)
                .subscribeOn(subscribeOnScheduler)
                .subscribeBy(
                    onNext = {
                        productPurchaseInfo?.countryCurrency = it
                        getUserPaymentToken()
                    },
                    onError = { view.showPriceError() }
                )
        )
    }

    private fun fillPaymentValidationData(user: UserPaymentProfile) {
        // Copies the profile's nonce, card bin, name, address, email and postal code, which
        // handle3DSecureOnPurchase reads later.
        paymentValidationView.nonce = user.paymentMethodNonce
        paymentValidationView.bin = user.paymentBin
        paymentValidationView.userName = user.firstName
        paymentValidationView.userLastName = user.lastName
        paymentValidationView.userAddress = user.address
        paymentValidationView.userCity = user.city
        paymentValidationView.userCountryCode = user.countryCode
        paymentValidationView.userPostalCode = user.postalCode
        paymentValidationView.userEmail = user.email
    }

    private fun trackClickConfirmPurchase(isFreeTrial: Boolean) {
        // Sends a type-specific event for an issue or subscription, then one general event for
        // every type. The same SparseArray is passed to both, with the bundle, subscription and
        // free-trial keys added after the first event is sent.
        productPurchaseInfo?.run {
            val params = SparseArray<String?>()
            when (type) {
                PurchaseType.Issue -> {
                    var issueId = issuePurchaseInfo?.issueDetailView?.issueId?.toString()
                    params.put(R.string.an_param_issue_id, issueId)
                    var publicationId =
                        issuePurchaseInfo?.issueDetailView?.publicationId?.toString()
                    params.put(R.string.an_param_publication_id, publicationId)
                    calnovoAnalyticsRepository.trackEvent(
                            R.string.an_click_confirm_purchase_issue,
                            params
                    )
                }
                PurchaseType.Subscription -> {
                    params.put(R.string.an_param_issue_id, subscriptionPurchaseInfo?.magazineInfo?.issueId?.toString())
                    params.put(R.string.an_param_publication_id, subscriptionPurchaseInfo?.magazineInfo?.publicationId?.toString())
                    params.put(R.string.an_param_publication_name, subscriptionPurchaseInfo?.magazineInfo?.publicationName)
                    subscriptionPurchaseInfo?.campaignCode?.let { params.put(R.string.an_param_banner_campaign_id, it) }
                    // SparseArray.put replaces an earlier value under the same key, so a non-blank
                    // applied code overrides the code the screen was opened with. For example,
                    // opening with "A" and applying "B" records "B".
                    if (!appliedCampaignCode.isNullOrBlank()) {
                        params.put(R.string.an_param_banner_campaign_id, appliedCampaignCode)
                    }
                    calnovoAnalyticsRepository.trackEvent(
                            R.string.an_click_confirm_purchase_subs,
                            params
                    )
                }
                else -> {}
            }
            bundlePurchaseInfo?.let {
                // toString on a null value gives the text "null", so a bundle without a coupon is
                // recorded as "null" for both id and name.
                params.put(R.string.an_param_bundle_id, it.coupon?.id.toString())
                params.put(R.string.an_param_bundle_name, it.coupon?.name.toString())
            }
            subscriptionPurchaseInfo?.let { subPurchase ->
                val subscription = subPurchase.magazineInfo.getSubscription(distributionPlatform)
                params.put(R.string.an_param_subscription_name, subscription?.product?.name)
                params.put(R.string.an_param_renewal_frequency, subPurchase?.magazineInfo?.frequency)
                // Missing credits are likewise recorded as the text "null".
                params.put(R.string.an_param_campaign_num_issues, subscription?.product?.credits.toString())
            }
            params.put(R.string.an_param_free_trial, isFreeTrial.toString())
            calnovoAnalyticsRepository.trackEvent(R.string.an_click_confirm_purchase, params)
        }
    }

    private fun trackCouponApplied(couponCode: String?, numberOfIssues: Int?) {
        // Tracks only when subscription magazine info exists. The code and the issue count are
        // each added only when they are non-null.
        productPurchaseInfo?.subscriptionPurchaseInfo?.magazineInfo?.let { magazine ->
            val params = SparseArray<String?>()
            params.put(R.string.an_param_issue_id, magazine.issueId.toString())
            params.put(R.string.an_param_publication_id, magazine.publicationId.toString())
            couponCode?.let { params.put(R.string.an_param_banner_campaign_id, couponCode) }
            numberOfIssues?.let { params.put(R.string.an_param_campaign_num_issues, numberOfIssues.toString()) }
            calnovoAnalyticsRepository.trackEvent(R.string.an_action_click_apply_coupon, params)
        }
    }
}
