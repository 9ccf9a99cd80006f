/*
 * Works out, for one issue, which reader state and which subscription offer to show, and whether
 * the current user holds active or auto-renewable subscriptions. validateStatus branches on login.
 * For a logged-in user it first zips the entitlement verification and the issue-subscription
 * validation into one result, then derives the issue state and the subscription state from it. For
 * a guest it derives both states from the price and subscription views alone. Both branches end by
 * zipping the two states into a pair, and when Google IAP support is configured, prices come from
 * the Google Play repository instead of being formatted from the backend price view.
 */
package app.cydenex

import app.ui.helpers.formatPrice
import app.api.entitlement.dto.AccessType
import app.api.entitlement.dto.AccessValidation
import app.api.entitlement.dto.EntitlementStatus
import app.api.entitlement.dto.EntitlementVerificationDto
import app.api.entitlement.dto.IssueSubscription
import app.api.entitlement.dto.ValidationStatus
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import app.repository.iap.GoogleIapRepository
import app.library.user.UserManagerRepository
import app.library.api.EntitlementApiRepository
import app.data.remote.FulfillmentApiRepository
import issue.model.PriceView
import issue.model.SubscriptionView
import rx.Observable
import rx.functions.Func2
import rx.functions.Func3

/**
 * The class keeps no state besides the five injected repositories; each result is built from the
 * observables they return.
 */
internal class SubscriptionStatusChecker(
    private val configurationRepository: ConfigurationRepository,
    private val userManagerRepository: UserManagerRepository,
    private val entitlementApiRepository: EntitlementApiRepository,
    private val fulfillmentApiRepository: FulfillmentApiRepository,
    private val googleIapRepository: GoogleIapRepository
) : IssueValidationStateInteractor {

    /**
     * Emits true when any access validation returned for the user has ACTIVE status; a null or
     * empty list gives false. The flatMap over Observable.just acts like a map, giving one boolean
     * per emitted list.
     */
    override fun userHasActiveSubscriptions(userId: Long): Observable<Boolean> =
        entitlementApiRepository.accessValidation(userId)
            .flatMap { Observable.just(hasActiveAycrSubscription(it)) }

    /**
     * The user id is read once, when this method is called, and is passed as the receiver of run
     * to all three requests.
     */
    override fun userHasAutoRenewableSubscriptions(): Observable<Boolean> =
        userManagerRepository.userId
            .run {
                // Zip waits for one emission from each of the three sources before
                // AutoRenewableCheck combines them, and an error from any source ends the result
                // with that error.
                Observable.zip(
                    fulfillmentApiRepository.getAutoRenewableBundleSubscriptions(userId = this),
                    fulfillmentApiRepository.getAutoRenewableIssueSubscriptions(userId = this),
                    userHasActiveSubscriptions(userId = this),
                    AutoRenewableCheck
                )
            }

    /**
     * The login check runs when this method is called, not when the returned observable is
     * subscribed, so a later login change does not switch branches for that observable.
     */
    override fun validateStatus(
        issueId: Long,
        productType: Int,
        verificationType: Int,
        singlePurchasePriceView: PriceView?,
        subscriptionView: SubscriptionView?,
        isMultiSubscription: Boolean
    ): Observable<Pair<IssueReaderState, IssueStatus>> =
        if (userManagerRepository.isUserLogged()) {
            // The verification call uses verificationType while the issue-subscription call uses
            // productType; both take the issue id as the entitlement id. The combined dto then
            // feeds the issue and subscription resolvers, whose results are zipped into one pair.
            this.getVerificationCalls(
                issueId = issueId,
                productType = productType,
                verificationType = verificationType
            )
                .flatMap { verificationDto ->
                    Observable.zip(
                        getIssueStatusLogged(
                            entitlementStatus = verificationDto?.entitlementVerificationDto,
                            issuePriceView = singlePurchasePriceView
                        ),
                        getSubscriptionStatusLogged(
                            entitlementStatus = verificationDto?.entitlementVerificationDto,
                            subscriptionView = subscriptionView,
                            subscriptionsValidation = verificationDto?.issueSubscriptionDtoList,
                            isMultiSubscription = isMultiSubscription
                        ),
                        IssueAndSubscriptionPairer
                    )
                }
        } else {
            // Guests have no entitlement data, so both states come only from the single-purchase
            // price view and the subscription view.
            Observable.zip(
                getIssueStatusNotLogged(singlePurchasePriceView),
                getSubscriptionStatusNotLogged(subscriptionView, isMultiSubscription),
                IssueAndSubscriptionPairerNotLogged
            )
        }

    /**
     * The when branches are checked in order and the first match wins, so an allowed entitlement
     * always beats any price. For example, a CHECKOUT status with isAllow true and isCheckedOut
     * false yields CheckoutToAccess, while the same status with isAllow false and a price view
     * goes to the purchase branch. A null entitlement status falls through to UnknownIssue.
     */
    private fun getIssueStatusLogged(
        entitlementStatus: EntitlementStatus?,
        issuePriceView: PriceView?
    ): Observable<IssueReaderState> =
        when {
            entitlementStatus?.accessType == AccessType.ENTITLEMENT && entitlementStatus.isAllow ->
                Observable.just(IssueReaderState.EntitlementAccess(AccessType.ENTITLEMENT))
            entitlementStatus?.accessType == AccessType.CHECKOUT && entitlementStatus.isAllow && entitlementStatus.isCheckedOut ->
                Observable.just(IssueReaderState.EntitlementAccess(AccessType.CHECKOUT))
            entitlementStatus?.accessType == AccessType.CHECKOUT && entitlementStatus.isAllow && !entitlementStatus.isCheckedOut ->
                Observable.just(IssueReaderState.CheckoutToAccess())
            // Every disallowed status that carries a price view ends in this branch, so the later
            // AccessExpired and NoAccess branches are reached only when issuePriceView is null.
            entitlementStatus != null && !entitlementStatus.isAllow && issuePriceView != null ->
                if (!configurationRepository.isGoogleIapSupported()) {
                    // Without Google IAP the price text is formatted from the backend view; a
                    // missing currency code leaves the text empty, and isFree compares
                    // displayPrice with exactly 0.0.
                    Observable.just(
                        IssueReaderState.SinglePurchasePriceView(
                            priceView = issuePriceView.displayCurrency?.code
                                ?.let { currencyCode ->
                                    formatPrice(
                                        currencyCode,
                                        getDisplayPrice(issuePriceView)
                                    )
                                } ?: "",
                            isFree = issuePriceView.displayPrice == 0.0,
                            hasVat = hasVat(issuePriceView)
                        )
                    )
                } else {
                    // Without a SKU the remaining checks still decide the state
                    issuePriceView.sku?.let { googleIapRepository.requestSinglePurchaseGooglePlayPrice(it) }
                        ?: if (entitlementStatus.isCheckedOut && entitlementStatus.accessValidations.isNotEmpty()) {
                            // Reached only when the price view has no SKU: a checked-out status
                            // with at least one access validation counts as expired, anything else
                            // as unknown.
                            Observable.just(IssueReaderState.AccessExpired())
                        } else {
                            Observable.just(IssueReaderState.UnknownIssue())
                        }
                }
            // With no price view, a disallowed, checked-out status that still lists access
            // validations is shown as expired rather than as no access.
            entitlementStatus != null && !entitlementStatus.isAllow && entitlementStatus.isCheckedOut && entitlementStatus.accessValidations.isNotEmpty() ->
                Observable.just(IssueReaderState.AccessExpired())
            entitlementStatus != null && !entitlementStatus.isAllow && issuePriceView == null -> Observable.just(IssueReaderState.NoAccess())
            else -> Observable.just(IssueReaderState.UnknownIssue())
        }

    /**
     * Mirrors the purchase part of getIssueStatusLogged without any entitlement checks: a price
     * view leads to a price state, and no price view leads to NoAccess.
     */
    private fun getIssueStatusNotLogged(issuePriceView: PriceView?): Observable<IssueReaderState> =
        when {
            issuePriceView != null -> {
                if (!configurationRepository.isGoogleIapSupported()) {
                    Observable.just(
                        IssueReaderState.SinglePurchasePriceView(
                            priceView = issuePriceView.displayCurrency?.code
                                ?.let { currencyCode ->
                                    formatPrice(
                                        currencyCode,
                                        getDisplayPrice(issuePriceView)
                                    )
                                } ?: "",
                            isFree = issuePriceView.displayPrice == 0.0,
                            hasVat = hasVat(issuePriceView)
                        )
                    )
                } else {
                    // With Google IAP the Play price for the SKU is requested; a price view
                    // without a SKU gives UnknownIssue.
                    issuePriceView.sku?.let { googleIapRepository.requestSinglePurchaseGooglePlayPrice(it) }
                        ?: Observable.just(IssueReaderState.UnknownIssue())
                }
            }
            issuePriceView == null -> Observable.just(IssueReaderState.NoAccess())
            else -> Observable.just(IssueReaderState.UnknownIssue())
        }

    /**
     * Method to get a boolean indicating if the user has any active subscriptions.
     */
    private fun hasActiveAycrSubscription(
        accessValidations: List<AccessValidation>?
    ): Boolean {
        // Every element is visited even after a match; the result is true if at least one status
        // is ACTIVE.
        var hasActiveSubscription = false
        accessValidations?.forEach {
            if (it.status == ValidationStatus.ACTIVE) {
                hasActiveSubscription = true
            }
        }

        return hasActiveSubscription
    }

    /**
     * Resolves the subscription state from the subscription view, the entitlement verification
     * and the user's classic issue subscriptions.
     *
     * Product types 2 and 3 are checked against the classic subscriptions, type 4 against the
     * AYCR access validations.
     */
    private fun getSubscriptionStatusLogged(
        entitlementStatus: EntitlementStatus?,
        subscriptionView: SubscriptionView?,
        subscriptionsValidation: List<IssueSubscription>?,
        isMultiSubscription: Boolean
    ): Observable<IssueStatus> {
        // productType is null when the subscription view or its product is missing; null matches
        // none of the typed branches and ends in EmptyState.
        val productType = subscriptionView?.product?.type
        val accessValidations = entitlementStatus?.accessValidations

        return when {
            // A classic product type with no active classic subscription gets a purchase offer;
            // this check looks only at the classic subscriptions, not at the entitlement status.
            !hasActiveClassicSubscription(subscriptionsValidation) &&
                    ((productType == 2) ||
                            (productType == 3)) ->
                if (!configurationRepository.isGoogleIapSupported()) {
                    Observable.just(
                        handleSubscriptionDiscounts(subscriptionView.getSubscriptionPriceView())
                    )
                } else {
                    // Without prices there is no SKU to look up in Google Play, so the empty state
                    // is shown.
                    if (subscriptionView?.prices == null) {
                        Observable.just(IssueStatus.EmptyState())
                    } else {
                        // For a multi-subscription view only a loading state is emitted here, and
                        // no Play request is made.
                        if (isMultiSubscription) {
                            Observable.just(IssueStatus.LoadingState())
                        } else {
                            // Only the SKU of the first price is queried, so the list must hold at
                            // least one entry or the index fails.
                            googleIapRepository.requestSubscriptionGooglePlayPrice(
                                sku = subscriptionView.prices!![0].sku
                            )
                        }
                    }
                }
            // An active classic subscription already covers a classic product, so the initial
            // state is shown instead of an offer.
            hasActiveClassicSubscription(subscriptionsValidation) &&
                    ((productType == 2) ||
                            (productType == 3)) ->
                Observable.just(IssueStatus.InitialState())
            // For type 4 the access validations decide: any ACTIVE entry gives InitialState, an
            // empty list leads to a price offer chosen by isAllowFreeTrial, and a non-empty list
            // without ACTIVE entries gives the error price view.
            hasActiveAycrSubscription(entitlementStatus?.accessValidations) &&
                    (productType == 4) ->
                Observable.just(IssueStatus.InitialState())
            // A null entitlement status makes both validation checks null rather than true, so
            // neither price branch matches and EmptyState follows.
            entitlementStatus?.accessValidations?.isEmpty() == true
                    && subscriptionView?.isAllowFreeTrial == true
                    && productType == 4 ->
                Observable.just(
                    IssueStatus.AltPriceViewState(
                        subscriptionPriceView = subscriptionView.getSubscriptionPriceView()
                    )
                )
            entitlementStatus?.accessValidations?.isEmpty() == true
                    && subscriptionView?.isAllowFreeTrial == false
                    && productType == 4 ->
                Observable.just(IssueStatus.PriceViewState(subscriptionView.getSubscriptionPriceView()))
            // Example: a single validation whose status is not ACTIVE, with product type 4,
            // reaches this branch and shows the price view as an error state.
            accessValidations?.isNotEmpty() == true
                    && !hasActiveAycrSubscription(entitlementStatus?.accessValidations)
                    && productType == 4 ->
                Observable.just(
                    IssueStatus.ErrorPriceViewState(
                        subscriptionPriceView = subscriptionView.getSubscriptionPriceView()
                    )
                )
            else -> Observable.just(IssueStatus.EmptyState())
        }
    }

    /**
     * Uses the same type routing as the logged-in case but without subscription or entitlement
     * checks: classic types always get an offer, and type 4 picks the alternate price view when a
     * free trial is allowed.
     */
    private fun getSubscriptionStatusNotLogged(
        subscriptionView: SubscriptionView?,
        isMultiSubscription: Boolean
    ): Observable<IssueStatus> {
        val productType = subscriptionView?.product?.type
        return when {
            ((productType == 2) ||
                    (productType == 3)) ->
                if (!configurationRepository.isGoogleIapSupported()) {
                    Observable.just(handleSubscriptionDiscounts(subscriptionView.getSubscriptionPriceView()))
                } else {
                    if (subscriptionView?.prices == null) {
                        Observable.just(IssueStatus.EmptyState())
                    } else {
                        if (isMultiSubscription) {
                            Observable.just(IssueStatus.LoadingState())
                        } else {
                            googleIapRepository.requestSubscriptionGooglePlayPrice(
                                sku = subscriptionView.prices!![0].sku
                            )
                        }
                    }
                }
            subscriptionView != null &&
                    subscriptionView.isAllowFreeTrial &&
                    productType == 4 ->
                Observable.just(
                    IssueStatus.AltPriceViewState(
                        subscriptionPriceView = subscriptionView.getSubscriptionPriceView()
                    )
                )
            subscriptionView != null &&
                    !subscriptionView.isAllowFreeTrial &&
                    productType == 4 ->
                Observable.just(IssueStatus.PriceViewState(subscriptionView.getSubscriptionPriceView()))
            else ->
                Observable.just(IssueStatus.EmptyState())
        }
    }

    /**
     * Builds the classic subscription price text used when Google IAP is not supported. A null
     * price view or a missing currency code gives EmptyState; without a coupon only the full price
     * is shown, and with a coupon both the full and the discounted price are formatted.
     */
    private fun handleSubscriptionDiscounts(priceView: PriceView?): IssueStatus {
        return if (priceView == null) {
            IssueStatus.EmptyState()
        } else {
            // Each price falls back to its plain value when the tax-inclusive value is zero, e.g.
            // taxInclusiveDisplayPrice 0.0 with displayPrice 4.99 gives 4.99.
            val taxInclusivePriceDouble = getTaxInclusivePriceDouble(priceView)
            val taxInclusivePriceAfterCoupon = getTaxInclusivePriceAfterCoupon(priceView)
            val formatterSubscription = priceView.displayCurrency.code?.let {
                formatPrice(
                    it,
                    taxInclusivePriceDouble
                )
            }
            if (formatterSubscription == null) {
                IssueStatus.EmptyState()
            } else {
                val hasVat = hasVat(priceView)
                if (priceView.coupon == null) {
                    IssueStatus.SubscriptionWithIap(
                        subscriptionPriceText = formatterSubscription,
                        hasVat = hasVat
                    )
                } else {
                    val formatterSubscriptionAfterCoupon = priceView.displayCurrency.code
                        ?.let { formatPrice(it, taxInclusivePriceAfterCoupon) }
                    val coupon = priceView.coupon
                    // hasVoucher is true when the prices before and after the coupon compare
                    // equal; a null currency code for the discounted text leaves it empty.
                    IssueStatus.SubscriptionWithCoupon(
                        subscriptionPriceText = formatterSubscription,
                        discPriceText = formatterSubscriptionAfterCoupon ?: "",
                        hasVat = hasVat,
                        coupon = coupon,
                        hasVoucher = hasZeroDiscount(
                            taxInclusivePriceDouble,
                            taxInclusivePriceAfterCoupon
                        )
                    )
                }
            }
        }
    }

    /**
     * Method to get a boolean indicating if the user has an active classic subscription
     */
    private fun hasActiveClassicSubscription(
        subscriptionsValidation: List<IssueSubscription>?
    ): Boolean {
        // The whole list is scanned, and one entry with a listed status is enough: statuses 3 and
        // 6 give true, while a null or empty list gives false.
        var hasActiveSubscription = false
        subscriptionsValidation?.forEach { subscription ->
            // Status codes that count as an active subscription
            if (subscription.status == 1
                || subscription.status == 2
                || subscription.status == 6
            ) {
                hasActiveSubscription = true
            }
        }
        return hasActiveSubscription
    }

    /**
     * Requests the entitlement verification for the given id and type.
     */
    private fun getVerification(
        entitlementId: Long,
        entitlementType: Int
    ): Observable<EntitlementStatus> =
        entitlementApiRepository.verification(entitlementId, entitlementType)

    /**
     * Requests the issue subscriptions validation for the given id and type.
     */
    private fun getIssueSubscriptions(
        entitlementId: Long,
        entitlementType: Int
    ): Observable<List<IssueSubscription>> =
        fulfillmentApiRepository.getIssueSubscriptionsValidation(entitlementId, entitlementType)

    /**
     * Both requests start when the result is subscribed and run independently; zip emits one
     * combined dto once both have answered, and fails if either one fails.
     */
    private fun getVerificationCalls(
        issueId: Long,
        productType: Int,
        verificationType: Int
    ): Observable<EntitlementVerificationDto?> =
        Observable.zip(
            getVerification(
                entitlementId = issueId,
                entitlementType = verificationType
            ),
            getIssueSubscriptions(
                entitlementId = issueId,
                entitlementType = productType
            ),
            VerificationCombiner
        )

    /**
     * VAT is reported when the tax-inclusive and plain prices are both non-zero and differ,
     * checked first for the full price and then for the price after coupon. Example: 11.90
     * inclusive and 10.00 plain gives true, while 0.0 inclusive makes that pair count as no VAT.
     */
    private fun hasVat(issuePriceView: PriceView?): Boolean =
        (issuePriceView != null
                && issuePriceView.taxInclusiveDisplayPrice != 0.0
                && issuePriceView.displayPrice != 0.0
                && issuePriceView.taxInclusiveDisplayPrice != issuePriceView.displayPrice)
                || (issuePriceView != null
                && issuePriceView.taxInclusiveDisplayPriceAfterCoupon != 0.0
                && issuePriceView.displayPriceAfterCoupon != 0.0
                && issuePriceView.taxInclusiveDisplayPriceAfterCoupon != issuePriceView.displayPriceAfterCoupon)

    /**
     * A null view gives -1.0; a zero tax-inclusive price falls back to displayPrice, and otherwise
     * the tax-inclusive price after coupon is returned.
     */
    private fun getDisplayPrice(issuePriceView: PriceView?): Double =
        if (issuePriceView == null) {
            -1.0
        } else if (issuePriceView.taxInclusiveDisplayPrice == 0.0) {
            issuePriceView.displayPrice
        } else {
            issuePriceView.taxInclusiveDisplayPriceAfterCoupon
        }

    private fun getTaxInclusivePriceDouble(issuePriceView: PriceView) =
        if (issuePriceView.taxInclusiveDisplayPrice == 0.0) {
            issuePriceView.displayPrice
        } else {
            issuePriceView.taxInclusiveDisplayPrice
        }

    private fun getTaxInclusivePriceAfterCoupon(issuePriceView: PriceView) =
        if (issuePriceView.taxInclusiveDisplayPriceAfterCoupon == 0.0) {
            issuePriceView.displayPriceAfterCoupon
        } else {
            issuePriceView.taxInclusiveDisplayPriceAfterCoupon
        }

    /**
     * Uses Double.compareTo, so NaN equals NaN and 0.0 differs from -0.0, unlike the == operator.
     */
    private fun hasZeroDiscount(price: Double, discount: Double) =
        price.compareTo(discount) == 0


    /**
     * Stateless function object that wraps both verification results into one dto; it never
     * returns null even though the declared type is nullable.
     */
    private object VerificationCombiner : Func2<EntitlementStatus, List<IssueSubscription>, EntitlementVerificationDto?> {
        override fun call(
            entitlementStatus: EntitlementStatus,
            issueSubscriptionsValidation: List<IssueSubscription>
        ) = EntitlementVerificationDto(entitlementStatus, issueSubscriptionsValidation)
    }

    /**
     * Puts the issue state first and the subscription state second, which is the order
     * validateStatus callers receive.
     */
    private object IssueAndSubscriptionPairer : Func2<IssueReaderState, IssueStatus, Pair<IssueReaderState, IssueStatus>> {
        override fun call(issueState: IssueReaderState, subscriptionState: IssueStatus) =
            Pair(issueState, subscriptionState)
    }

    /**
     * Pairs in the same order as IssueAndSubscriptionPairer and is used only by the guest branch.
     */
    private object IssueAndSubscriptionPairerNotLogged : Func2<IssueReaderState, IssueStatus, Pair<IssueReaderState, IssueStatus>> {
        override fun call(issueState: IssueReaderState, subscriptionState: IssueStatus) =
            Pair(issueState, subscriptionState)
    }

    /**
     * True when either auto-renewable list is non-empty or the user has an active subscription;
     * e.g. two empty lists with true still give true.
     */
    private object AutoRenewableCheck : Func3<List<IssueSubscription>, List<IssueSubscription>, Boolean, Boolean> {
        override fun call(
            bundleSubscriptions: List<IssueSubscription>,
            issueSubscriptions: List<IssueSubscription>,
            hasIssueSubscriptions: Boolean
        ): Boolean =
            bundleSubscriptions.isNotEmpty()
                    || issueSubscriptions.isNotEmpty()
                    || hasIssueSubscriptions
    }
}
