/*
 * The order summary screen, driven by PurchaseConfirmationContract. onCreate decides from the
 * intent whether a bundle, a single issue or a subscription is being bought, hands that to the
 * presenter, and then asks for the payment profile. The presenter calls back to show the product,
 * price, tax, billing and payment profile, and to manage loading, rotation and errors. The coupon
 * flow runs through a dialog whose result toggles the coupon rows. A confirm click starts the
 * order; 3-D Secure runs with the token the presenter supplied earlier, and its result goes back
 * to the presenter for the purchase.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.issue.contract.PurchaseConfirmationContract
import app.issue.contract.PurchaseConfirmationView
import app.payment.model.UserPaymentProfile
import app.ui.helpers.blockRotation
import app.ui.helpers.formatPrice
import app.ui.helpers.getErrorFromResource
import app.ui.helpers.getSnackBar
import app.ui.helpers.restoreRotation
import com.braintreepayments.api.p.ThreeDSecure
import com.braintreepayments.api.p.i0
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoToolbar
import com.calnovo.baseapplication.common.presentation.common.view.dialog.ProgressDialog
import com.calnovo.baseapplication.common.presentation.core.extensions.setGone
import com.calnovo.baseapplication.common.presentation.core.extensions.setVisible
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter
import com.calnovo.baseapplication.common.presentation.issue.view.custom.CouponCodeDialogFragment
import com.google.android.material.snackbar.Snackbar
import com.ten.carcraftmag.R
import image.loading.loadRemoteSource
import issue.model.IssueDetailView
import issue.model.PriceView
import javax.inject.Inject
import app.issue.di.PurchaseConfirmationComponent
import app.issue.di.PurchaseConfirmationModule

/**
 * The purchase summary: what is bought (an issue, a subscription or a bundle), its price and
 * taxes, the payment profile, an optional coupon, and the confirm button that places the order.
 */
class PurchaseConfirmationActivity : BaseActivity(), PurchaseConfirmationView,
    CouponCodeDialogFragment.CouponCodeActionsListener {

    /**
     * Injected in initializeInjector, which must run before onCreate uses the presenter.
     */
    @Inject
    lateinit var presenter: PurchaseConfirmationContract

    /**
     * Created at the first blocking load, then shown and dismissed repeatedly.
     */
    private val progressDialog: ProgressDialog by lazy { ProgressDialog(this) }
    /**
     * Null until the coupon dialog is first shown. The coupon callbacks use ?. so they do nothing
     * before that.
     */
    private var couponDialog: CouponCodeDialogFragment? = null
    /**
     * Set by whichever payment profile was shown last, and read back through isInPayPalMode.
     */
    private var payPalMode = false
    /**
     * Null until onBrainTreeTokenReceived stores the token that verification needs.
     */
    private var brainTreeToken: String? = null

    /**
     * Read from the intent on each access, defaulting to false. The same flag goes to every
     * presenter call that takes it.
     */
    private val isFreeTrial get() = intent.getBooleanExtra(PurchaseConfirmationConstants.EXTRA_AYCR_FREE_TRIAL, false)

    /**
     * PurchaseConfirmationModule receives this activity, which serves as the view.
     */
    override fun initializeInjector() {
        PurchaseConfirmationComponent.builder()
            .applicationComponent(applicationComponent)
            .activityModule(activityModule)
            .purchaseConfirmationModule(PurchaseConfirmationModule(this))
            .build().inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_confirmation)
        findViewById<CalnovoToolbar>(R.id.toolbar)?.initialize(this)?.setHomeIconVisibility(true)
        findViewById<Button>(R.id.confirm_purchase_button).setOnClickListener { presenter.onClickPurchaseButton(isFreeTrial) }
        findViewById<TextView>(R.id.add_coupon_button).setOnClickListener { showCouponDialog() }
        findViewById<TextView>(R.id.remove_coupon_button).setOnClickListener { removeCoupon() }
        findViewById<TextView>(R.id.edit_payment_profile).setOnClickListener { presenter.clickEditPaymentProfile() }
        // A bundle reads its PriceView extra. Otherwise an IssueDetailView extra is read. Each
        // branch uses !!, so its extra must be present or onCreate throws.
        if (intent.getBooleanExtra(PurchaseConfirmationConstants.EXTRA_AYCR_BUNDLE, false)) {
            val price = intent.getParcelableExtra<PriceView>(PurchaseConfirmationConstants.EXTRA_BUNDLE_DETAIL)!!
            presenter.setBundleInfo(price, price.coupon, isFreeTrial)
        } else {
            val issueDetailView = intent.getParcelableExtra<IssueDetailView>(PurchaseConfirmationConstants.EXTRA_ISSUE_DETAIL)!!
            // When EXTRA_SINGLE_PURCHASE is absent it counts as true, so only an explicit false
            // leads to the subscription branch. That branch shows the coupon button and passes the
            // campaign code, which becomes empty when absent.
            if (intent.getBooleanExtra(PurchaseConfirmationConstants.EXTRA_SINGLE_PURCHASE, true)) presenter.setSingleIssueInfo(issueDetailView)
            // coupons apply to subscriptions alone
            else findViewById<TextView>(R.id.add_coupon_button).setVisible().also { presenter.setMagazineSubscriptionInfo(issueDetailView, intent.getStringExtra("EXTRA_CAMPAIGN_CODE") ?: "") }
        }
        // The payment profile is requested last, once the product has been set, for all three
        // kinds of purchase.
        presenter.getPaymentProfile(isFreeTrial, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any screen started from here that returns RESULT_OK, whatever its request code, makes
        // the presenter fetch the price again.
        if (resultCode == Activity.RESULT_OK) presenter.getUpdatedPrice(isFreeTrial)
    }

    /** The presenter's requests end with the screen (rotation is blocked while an order runs). */
    override fun onDestroy() {
        (presenter as? BasePresenter)?.unSubscribeRX()
        super.onDestroy()
    }

    /**
     * Each call creates a new dialog and replaces the stored reference, so later coupon callbacks
     * reach the newest dialog.
     */
    private fun showCouponDialog() {
        couponDialog = CouponCodeDialogFragment.newInstance().also {
            it.setCouponCodeActionsListener(this)
            it.show(supportFragmentManager, CouponCodeDialogFragment.TAG)
        }
    }

    override fun onCouponCodeSubmitted(code: String) = presenter.checkPriceWithCouponCode(code)

    /**
     * Undoes the rows onCouponApplied shows, then asks the presenter for the price without the
     * coupon.
     */
    private fun removeCoupon() {
        findViewById<TextView>(R.id.purchase_coupon).setGone()
        findViewById<TextView>(R.id.remove_coupon_button).setGone()
        findViewById<TextView>(R.id.add_coupon_button).setVisible()
        presenter.checkPriceAfterRemovingCouponCode()
    }

    override fun showSingleIssueInfo(coverImage: String?, publicationName: String?, issueName: String?) =
        showProduct(coverImage, publicationName, issueName)

    /**
     * The subtitle is the subscribe_description format filled with the issue count, for example
     * 12.
     */
    override fun showMagazineSubscriptionInfo(coverImage: String?, publicationName: String?, numberOfIssues: Int) =
        showProduct(coverImage, publicationName, String.format(getString(R.string.subscribe_description), numberOfIssues))

    /**
     * A bundle has no cover. Its title is the app name from the SDK's resources, and its subtitle
     * is the subscribe button text.
     */
    override fun showBundleInfo() =
        showProduct(null, getString(com.calnovo.sdk.R.string.app_name), getString(R.string.subscribe_aycr_button))

    /**
     * A null cover leaves the image view unchanged.
     */
    private fun showProduct(coverImage: String?, title: String?, subtitle: String?) {
        coverImage?.let { findViewById<ImageView>(R.id.purchase_cover).loadRemoteSource(it) }
        findViewById<TextView>(R.id.purchase_title).text = title
        findViewById<TextView>(R.id.purchase_subtitle).text = subtitle
    }

    override fun getSignInTitle() = getString(R.string.sign_in_button)

    override fun getSourceScreen() = getString(R.string.an_screen_product_page)

    override fun getPaymentUpdateSourceScreen() = getString(R.string.an_screen_product_page)

    override fun blockRotationUI() = blockRotation()

    override fun allowRotationUI() = restoreRotation()

    /**
     * Not cancelable, so the dialog stays until hideBlockingLoadingNonDismissable dismisses it.
     */
    override fun showBlockingLoadingNonDismissable() {
        progressDialog.setCancelable(false)
        progressDialog.show()
    }

    override fun hideBlockingLoadingNonDismissable() = progressDialog.dismiss()

    override fun showLoading() = findViewById<android.view.View>(R.id.purchase_loading).setVisible()

    override fun hideLoading() = findViewById<android.view.View>(R.id.purchase_loading).setGone()

    /**
     * The snackbar helper may return null, in which case nothing is shown.
     */
    private fun showMessage(message: String) {
        getSnackBar(message, Snackbar.LENGTH_LONG, resources.getInteger(R.integer.snackbar_max_lines))?.show()
    }

    override fun onPurchaseUnexpectedError() = showMessage(getString(R.string.unexpected_error))

    override fun onPurchaseNetworkError() = showMessage(getString(R.string.network_error))

    /**
     * A null internal code is looked up as an empty string. A null message falls back to the
     * generic unexpected error text.
     */
    override fun showPurchaseError(error: Throwable, internalCode: String?, message: String?) =
        showMessage(getErrorFromResource(internalCode ?: "", message ?: getString(R.string.unexpected_error)))

    /**
     * Payment profile and price failures reuse the purchase messages.
     */
    override fun onPaymentProfileNetworkError() = onPurchaseNetworkError()

    override fun onPaymentProfileUnexpectedError() = onPurchaseUnexpectedError()

    override fun showPriceError() = onPurchaseUnexpectedError()

    /**
     * The error is shown inside the open coupon dialog, not as a snackbar.
     */
    override fun onCouponUnexpectedError() {
        couponDialog?.onCouponCodeError()
    }

    /**
     * The dialog closes, the coupon row shows the short code with the discount (for example
     * "SAVE10 -10%"), the add button gives way to the remove button, and the price becomes
     * finalPrice.
     */
    override fun onCouponApplied(campaignShortCode: String, formattedDiscount: String, finalPrice: String) {
        couponDialog?.dismissAfterCouponApplied()
        findViewById<TextView>(R.id.purchase_coupon).apply { text = "$campaignShortCode $formattedDiscount" }.setVisible()
        findViewById<TextView>(R.id.remove_coupon_button).setVisible()
        findViewById<TextView>(R.id.add_coupon_button).setGone()
        findViewById<TextView>(R.id.purchase_price).text = finalPrice
    }

    override fun onCouponNotApplied() {
        couponDialog?.onCouponCodeError()
    }

    override fun showDisclaimerPublicationRestricted() =
        findViewById<android.view.View>(R.id.purchase_restricted_disclaimer).setVisible()

    override fun showBillingInfo(address: String?, city: String?, stateName: String?, countryName: String?) {
        // Null parts are dropped before joining. For example, address "1 Main St", a null city and
        // country "US" give "1 Main St, US". The state goes in its own row.
        findViewById<TextView>(R.id.purchase_billing_info).text = listOfNotNull(address, city, countryName).joinToString(", ")
        findViewById<TextView>(R.id.purchase_billing_state).text = stateName
    }

    override fun hideState(hide: Boolean) {
        findViewById<TextView>(R.id.purchase_billing_state).apply { if (hide) setGone() else setVisible() }
    }

    override fun showPaypalPaymentProfile(email: String) {
        payPalMode = true
        findViewById<TextView>(R.id.purchase_payment_profile).text = email
    }

    override fun showCreditCardPaymentProfile(userProfile: UserPaymentProfile) {
        payPalMode = false
        // Shows first name, last name and the last field of the profile, separated by spaces.
        findViewById<TextView>(R.id.purchase_payment_profile).text = "${userProfile.firstName} ${userProfile.lastName} ${userProfile.last}"
    }

    /**
     * The price and the taxes are each formatted with the currency code.
     */
    override fun showPriceInfo(priceAfterDiscount: Double, taxes: Double, currencyCode: String, price: Double) {
        findViewById<TextView>(R.id.purchase_price).text = currencyCode.formatPrice(price)
        findViewById<TextView>(R.id.purchase_taxes).text = currencyCode.formatPrice(taxes)
    }

    override fun showTaxRate(tax: Double, isTaxInteger: Boolean) {
        // For example, 8.0 with isTaxInteger gives "8%", and 8.5 without it gives "8.5%".
        findViewById<TextView>(R.id.purchase_tax_rate).text = if (isTaxInteger) "${tax.toInt()}%" else "$tax%"
    }

    /**
     * Completion only sets RESULT_OK for the caller; the screen itself stays open.
     */
    override fun notifyIssuePurchaseDone(publicationId: Int, issueId: Int) = setResult(Activity.RESULT_OK)

    override fun notifyMagazineSubscriptionPurchaseDone(publicationId: Int, issueId: Int) = setResult(Activity.RESULT_OK)

    override fun isInPayPalMode() = payPalMode

    /** 3-D Secure verifies the card with the token that getUserPaymentToken handed in, then orders with the verified nonce. */
    override fun performPaymentVerification(validationRequest: i0) {
        // If the verification call throws, the generic error is shown. Otherwise its result goes
        // unchanged to doPurchase with the free trial flag.
        runCatching { ThreeDSecure.performVerification(brainTreeToken, validationRequest) }
            .onSuccess { presenter.doPurchase(isFreeTrial, it) }.onFailure { onPurchaseUnexpectedError() }
    }

    /**
     * Stored for a later performPaymentVerification.
     */
    override fun onBrainTreeTokenReceived(token: String) {
        brainTreeToken = token
    }
}
