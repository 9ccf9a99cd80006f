/*
 * Shows the profile of one magazine issue and lets the user buy, subscribe to, add or read it. The
 * issue comes as an IssueView extra, or only as a publication id. Each onResume asks
 * IssueDetailPresenter for the detail and, with an IssueView, for the contents and recommendations
 * too. The presenter answers through the show and hide view methods, which fill the views and drop
 * the shimmer placeholders; clicks go back to the presenter. Google Play purchases and the account
 * chooser report to the presenter, and SDK download events arrive over EventBus while registered.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import core.app.analytics.client.tracking.Analytics
import app.data.billing.PurchaseDto
import app.domain.model.IssueListResponse as IssueList
import app.model.IssueToc
import app.model.IssueTocInfo
import core.app.base.common.presentation.common.view.AnalyticsTracker
import com.calnovo.baseapplication.common.presentation.core.di.HomeView
import app.shared.base.common.presentation.core.base.component.IssueComponent
import app.shared.base.common.presentation.core.base.module.IssueModule
import com.calnovo.baseapplication.common.presentation.core.extensions.setGone
import com.calnovo.baseapplication.common.presentation.core.extensions.setInvisible
import com.calnovo.baseapplication.common.presentation.core.extensions.setVisible
import app.ui.helpers.createForbiddenDownloadDialog
import app.ui.helpers.formatPrice
import app.shared.base.common.presentation.core.extensions.startAlphaAnimation
import app.shared.base.common.presentation.core.util.getCategoryIcon
import app.ui.helpers.getSnackBar
import app.issue.subscription.PurchaseModeResolver.PurchaseMode
import issue.model.IssueDetailView
import issue.model.IssueView
import app.issue.contract.IssueDetailPresenter
import app.issue.contract.MagazineProfileView as IssueProfileView
import app.toc.adapter.TypedTocStoryAdapter.OnTypedTocIssueClickListener
import app.shared.base.common.presentation.storefront.view.adapter.IssueAdapter.IssueItemClickListener
import image.loading.loadRemoteSource
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.baseapplication.common.presentation.common.view.dialog.ProgressDialog
import com.calnovo.baseapplication.common.presentation.issue.view.custom.FreePurchaseDialogFragment
import com.calnovo.baseapplication.common.presentation.issue.view.custom.SubscriptionModesDialogListener
import com.calnovo.baseapplication.common.presentation.issue.view.custom.SubscriptionOption
import com.calnovo.baseapplication.common.presentation.issue.view.custom.SubscriptionOptionsDialog
import com.calnovo.baseapplication.common.presentation.issue.view.custom.IssueCoverDialogFragment as SubscriptionWarningDialogFragment
import com.calnovo.sdk.presentation.common.util.UIUtilsSDK
import com.calnovo.sdk.presentation.download.event.DownloadErrorEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueStartedEvent
import io.supercharge.shimmerlayout.ShimmerLayout
import kotlinx.android.synthetic.main.activity_issue_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import javax.inject.Inject

/**
 * The activity is the presenter's view and also the listener for subscription dialogs, billing
 * updates, billing connection state and TOC item clicks, so all of those callbacks land here and
 * are passed on to presenter.
 */
class MagazineProfileActivity :
    BaseActivity(),
    IssueProfileView,
    HomeView,
    AnalyticsTracker,
    SubscriptionModesDialogListener,
    PurchasesUpdatedListener,
    BillingClientStateListener,
    OnTypedTocIssueClickListener {

    /**
     * Set by the component built in initializeInjector. initializePaymentMethods in onCreate
     * already reads it, so injection has to have happened before that point.
     */
    @Inject
    lateinit var presenter: IssueDetailPresenter

    /**
     * Lazy, so the dialog is built on the first showLoading or hideLoading call and then reused
     * for every later one.
     */
    private val progressDialog by lazy { ProgressDialog(this) }
    private val forbiddenDownloadDialog by lazy { createForbiddenDownloadDialog() }

    /**
     * Created either in initializePaymentMethods or on demand in handleGooglePurchase. The
     * isInitialized checks there and in onDestroy keep a client that was never built from being
     * touched.
     */
    private lateinit var purchaseBillingClient: BillingClient

    /**
     * Set by showRecommendedIssues and read when the toolbar collapses, to send the
     * recommendation-shown tracking with the list's ids. While it is null, collapsing sends
     * nothing.
     */
    private var recommendedIssuesList: IssueList? = null
    /**
     * Holds the detail last passed to showIssueData. onTocIssueClicked needs its issue id, so TOC
     * clicks before the first detail arrives do nothing.
     */
    private var shownIssue: IssueDetailView? = null
    /**
     * Kept across calls to showMagazineSubscriptionWarningDialog, so the fragment is built once
     * and reused; onPause dismisses it but keeps the reference.
     */
    private var subscriptionWarningDialog: SubscriptionWarningDialogFragment? = null

    /**
     * Records whether the cover and name are shown, so handleImageVisibility animates only when
     * the collapse crosses its threshold and not on every offset change.
     */
    private var isImageAndNameVisible = true
    private val ALPHA_ANIMATION_DURATION = 200L

    /**
     * Builds the issue component with this activity passed into IssueModule, then injects the
     * annotated fields such as presenter.
     */
    override fun initializeInjector() {
        IssueComponent.builder()
            .applicationComponent(applicationComponent)
            .activityModule(activityModule)
            .issueModule(IssueModule(this))
            .build()
            .inject(this)
    }

    /**
     * Builds and connects a client only when the presenter says Google purchases apply; otherwise
     * the field stays unset until handleGooglePurchase needs it. The billing library requires
     * enablePendingPurchases before build.
     */
    private fun initializePaymentMethods() {
        if (presenter.shouldHandleGooglePurchase()) {
            purchaseBillingClient = BillingClient
                .newBuilder(applicationContext)
                .setListener(this)
                .enablePendingPurchases()
                .build()
            // The connection outcome comes back to onBillingSetupFinished or
            // onBillingServiceDisconnected on this activity.
            purchaseBillingClient.startConnection(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated first, because every later step reaches its views through the synthetic layout
        // properties.
        setContentView(R.layout.activity_issue_detail)
        // The safe call lets layouts without this container work; tapping it closes the screen
        // with RESULT_OK.
        magazine_profile_container?.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        initializePaymentMethods()
        setInitialData()
        // The info and button placeholders keep shimmering until showIssueData and the button
        // methods hide them.
        showInfoGhostMode()
        trackEventOpenIssueProfile()
        trackScreen()
    }

    private fun addCollapsableToolbarAnimation() {
        // Listens to every offset change of the app bar, so the work done per call is kept small
        // by the visibility flag.
        app_bar_layout?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
                val maxScroll = appBarLayout.totalScrollRange
                // The offset is 0 when fully expanded and -totalScrollRange when fully collapsed.
                // With a range of 400, an offset of -300 gives 0.75.
                val percentage = Math.abs(offset).toFloat() / maxScroll.toFloat()
                handleImageVisibility(percentage)
            }
        })
    }

    private fun handleImageVisibility(percentage: Float) {
        // At 0.75 or more, the cover and name fade out and the toolbar turns white. Below that,
        // they fade back in on a transparent toolbar. A zero range at offset 0 gives NaN, which
        // fails this test and takes the visible branch.
        if (percentage >= 0.75) {
            if (isImageAndNameVisible) {
                startAlphaAnimation(issue_name, ALPHA_ANIMATION_DURATION, View.INVISIBLE)
                startAlphaAnimation(issue_image, ALPHA_ANIMATION_DURATION, View.INVISIBLE)
                isImageAndNameVisible = false
                mobile_toolbar?.setBackgroundColor(Color.WHITE)
                // Sent every time the header collapses past the threshold, not only the first
                // time, and only once recommendations have loaded.
                recommendedIssuesList?.let { issuesList ->
                    val id = issuesList.issuesIds
                    presenter.trackShowRecommendActionEventYusp(IssueActivityConstants.YUSP_RECOMMENDATIONS_SCENARIO, id)
                }
            }
        } else {
            // Runs only after a fade-out, so an expanded header that never collapsed triggers no
            // animation.
            if (!isImageAndNameVisible) {
                startAlphaAnimation(issue_name, ALPHA_ANIMATION_DURATION, View.VISIBLE)
                startAlphaAnimation(issue_image, ALPHA_ANIMATION_DURATION, View.VISIBLE)
                isImageAndNameVisible = true
                mobile_toolbar?.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    private fun setInitialData() {
        // Uses only the intent's issue, so the title and cover can appear before the network
        // answers. Without an IssueView, the title stays null until showIssueData sets it.
        val issueView = getIssueViewFromIntent()
        setupToolbar(issueView?.publicationName)
        // The cover gets rounded corners of CORNER_RADIUS pixels; showIssueData loads the cover
        // only when the view still has no drawable.
        issueView?.coverImage?.let { issue_image.loadRemoteSource(it, RoundedCorners(CORNER_RADIUS)) }
        issue_image.setOnClickListener { view -> presenter.openIssueCover(view) }
        more_button.setOnClickListener { openIssueMoreInfo() }
    }

    /**
     * Returns null when the screen was opened with a publication id instead of an issue.
     */
    private fun getIssueViewFromIntent(): IssueView? = intent.getParcelableExtra(IssueActivityConstants.EXTRA_ISSUE_VIEW)

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from another screen reloads the detail and the
        // button state. The retry actions of the error snackbars call the same method.
        getIssueDetail()
    }

    private fun getIssueDetail() {
        val source = intent.getStringExtra(IssueActivityConstants.EXTRA_CAMPAIGN_CODE)
        val issueView = getIssueViewFromIntent()
        // With an IssueView, the detail, TOC and recommendations are all requested; without one,
        // only the detail by publication id is requested.
        if (issueView != null) {
            getIssueDetail(source, issueView)
        } else {
            // When this extra is missing as well, -1 is passed to the presenter as the publication
            // id.
            val id = intent.getIntExtra(IssueActivityConstants.EXTRA_PUBLICATION_IDENTIFIER, -1)
            getIssueDetail(source, id)
        }
    }

    private fun setupToolbar(title: String?) {
        // Tablets use the custom toolbar view. Only the phone path installs the support action bar
        // and the collapse animation.
        if (UIUtilsSDK.isTablet(this)) {
            setupToolbarForTablet(title)
        } else {
            setupToolbarForMobile(title)
        }
    }

    private fun setupToolbarForMobile(title: String?) {
        setSupportActionBar(mobile_toolbar)
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The navigation icon behaves like the Back key.
        mobile_toolbar?.setNavigationOnClickListener { onBackPressed() }
        addCollapsableToolbarAnimation()
    }

    private fun setupToolbarForTablet(title: String?) {
        // Builder-style setup of the tablet toolbar: home icon and title shown, with a close icon.
        tablet_toolbar.initialize(this)
            .setHomeIconVisibility(true)
            .setTitleVisibility(true)
            .setIcon(R.drawable.ic_close)
            .setTitle(title)
    }

    private fun getIssueDetail(source: String?, publicationId: Int) {
        // A missing campaign code is passed as an empty string.
        if (source == null) {
            presenter.getIssueDetail(publicationId, "")
        } else {
            presenter.getIssueDetail(publicationId, source)
        }
    }

    private fun getIssueDetail(source: String?, issueView: IssueView) {
        val publicationId = issueView.publicationId
        val issueId = issueView.id
        // The detail goes by publication and issue id plus the campaign source. The TOC goes by
        // issue id and the recommendations by publication id.
        presenter.getIssueDetail(issueView.publicationId, issueId, source ?: "")
        presenter.getIssueTocInformationList(issueId)
        presenter.getRecommendations(publicationId)
    }

    override fun trackScreen(vararg params: String) {
        // Publication and issue ids are added only when the intent carries an IssueView; otherwise
        // the screen is tracked with an empty map.
        val valueList = HashMap<String, String>()
        getIssueViewFromIntent()?.let { issueView ->
            valueList[getString(R.string.an_param_publication_id)] = issueView.publicationId.toString()
            valueList[getString(R.string.an_param_issue_id)] = issueView.id.toString()
        }
        Analytics.instance.trackScreen(getString(R.string.an_shop), getString(R.string.an_issue_profile), valueList)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_issue_detail, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the share item is handled here. Every other item, including home, falls through to
        // the base implementation.
        if (item.itemId != R.id.menu_share) return super.onOptionsItemSelected(item)
        presenter.shareIssue()
        return true
    }

    override fun getSignInTitle(): String = getString(R.string.sign_in_button)

    override fun getSourceScreen(): String =
        getString(com.calnovo.sdk.R.string.zsdk_an_value_sourcescreen_issue_profile)

    override fun showPromoBox(promoText: String) {
        promo_box_container.setVisible()
        promo_text.text = promoText
    }

    /**
     * Shows the buy button and its price, drops the button placeholder and, on tablets, shows the
     * left column.
     */
    override fun showSinglePurchaseInfo(singlePurchasePriceText: String) {
        buy_container.setVisible()
        buy_button.setVisible()
        buy_price.setVisible()
        buy_price.text = singlePurchasePriceText
        hideMagazineButtonsGhostMode()
        setLeftButtonsContainerVisibility(true)
    }

    override fun setSinglePurchaseAction(isFree: Boolean) {
        // Free issues hide the price and send the click to the free purchase flow; paid ones go to
        // single purchase.
        if (isFree) buy_price.setGone() else buy_price.setVisible()
        buy_button.text = if (isFree) getString(R.string.free_purchase_button) else getString(R.string.buy_button)
        if (isFree) {
            buy_button.setOnClickListener { presenter.onClickFreePurchase() }
        } else {
            buy_button.setOnClickListener { presenter.onClickSinglePurchase() }
        }

        // The buy button is styled primary only when subscribe_button is gone at this moment, and
        // then the tablet right column is hidden. The result therefore depends on which
        // subscription method ran before this one.
        if (subscribe_button.visibility == View.GONE) {
            buy_button.setButtonAsPrimary(applicationContext)
            setRightButtonsContainerVisibility(false)
        } else {
            buy_button.setButtonAsSecondary(applicationContext)
        }
        hideMagazineButtonsGhostMode()
        setLeftButtonsContainerVisibility(true)
    }

    override fun showSubscriptionMultipleButton(minPrice: String) {
        showSubscribe(getString(R.string.multisubscription_option_from, minPrice)) {
            presenter.onClickMagazineSubscriptionButton()
        }
    }

    /**
     * Shared layout for a priced subscription offer. The title goes into subscribe_price and the
     * discounted-price container is hidden.
     */
    private fun showSubscribe(title: String, listener: () -> Unit) {
        subscribe_button.text = getString(R.string.subscribe_button)
        subscribe_container.setVisible()
        subscribe_button.setVisible()
        subscribe_price_container.setVisible()
        subscribe_price.text = title
        // Clears only the strike-through bit that showSubscriptionInfoWithDiscount may have set on
        // this reused view, keeping the other paint flags.
        subscribe_price.paintFlags = subscribe_price.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        subscribe_price.setVisible()
        subscribe_disc_price_container.setGone()
        subscribe_button.setOnClickListener { listener.invoke() }
        setRightButtonsContainerVisibility(true)
        hideMagazineButtonsGhostMode()
    }

    /**
     * Writes a "from" price into subscribe_disc_price. For example, a currency code with 4.99 is
     * formatted by formatPrice and placed into the multisubscription_option_from text.
     */
    private fun setupMultiSubscriptionDescription(currencyCode: String, price: Double) {
        subscribe_description.setGone()
        subscribe_disc_price.text = String.format(
            getString(R.string.multisubscription_option_from),
            currencyCode.formatPrice(price)
        )
    }

    /**
     * Both free trial variants route the click to the regular subscription handler. The single
     * variant below fills its disclaimer with the price and the trial period.
     */
    override fun showSubscriptionMultipleFreeTrialButton() {
        showFreeTrial(getString(R.string.subscription_multiple_free_trial_disclaimer)) {
            presenter.onClickMagazineSubscriptionButton()
        }
    }

    override fun showSubscriptionSingleFreeTrialButton(
        trialPeriod: Int,
        sku: String,
        formattedPrice: String,
        freeTrialPeriod: String
    ) {
        showFreeTrial(getString(R.string.subscription_single_free_trial_disclaimer, formattedPrice, freeTrialPeriod)) {
            presenter.onClickMagazineSubscriptionButton()
        }
    }

    /**
     * Hides every buy and add-to-library control and leaves only Read. As in
     * setSinglePurchaseAction, its primary styling depends on whether subscribe_button is already
     * gone.
     */
    override fun showReadButton() {
        buy_container.setGone()
        buy_button.setGone()
        buy_price.setGone()
        add_library_button.setGone()
        add_read_button.setGone()
        read_button.setVisible()
        read_container?.setVisible()
        setLeftButtonsContainerVisibility(true)
        hideMagazineButtonsGhostMode()
        // With no subscribe button, Read becomes the primary action and the tablet right column is
        // hidden.
        if (subscribe_button.visibility == View.GONE) {
            read_button.setButtonAsPrimary(applicationContext)
            setRightButtonsContainerVisibility(false)
        } else {
            read_button.setButtonAsSecondary(applicationContext)
        }
        read_button.setOnClickListener { presenter.openIssue() }
    }

    /**
     * The text is the price, " / ", then the duration placed in subscribe_description. For
     * example, price 2.99 with duration 3 gives "2.99 / " followed by that format filled with 3.
     */
    override fun showMiniSubscriptionInfo(miniSubscriptionPrice: String, duration: Int) {
        showSubscriptionInfo()
        val durationText = String.format(getString(R.string.subscribe_description), duration)
        val discPriceText = "$miniSubscriptionPrice / $durationText"
        subscribe_disc_price.text = discPriceText
    }

    /**
     * Hides buy and Read and shows the two checkout buttons. The second one calls the
     * checkout-and-read variant in the presenter.
     */
    override fun showAddToLibraryAndReadButton() {
        buy_container.setGone()
        buy_button.setGone()
        buy_price.setGone()
        add_library_button.setVisible()
        add_read_button.setVisible()
        read_button.setGone()
        read_container?.setVisible()
        setLeftButtonsContainerVisibility(true)
        setRightButtonsContainerVisibility(true)
        hideMagazineButtonsGhostMode()
        add_library_button.setOnClickListener { presenter.onClickCheckOut() }
        add_read_button.setOnClickListener { presenter.onClickCheckOutAndRead() }
    }

    /**
     * Shows the base subscribe layout and leaves all price texts as they are.
     */
    override fun showMagazineSubscriptionButton() = showSubscriptionInfo()

    override fun showMagazineSubscriptionInfo(subscriptionPriceText: String, duration: Int) {
        showSubscriptionInfo()
        setupSubscriptionDescription(duration, subscriptionPriceText)
    }

    /**
     * Shows the regular price with its asterisk in addition to the discounted price and
     * description.
     */
    override fun showMagazineSubscriptionInfoWithVoucher(subscriptionPriceText: String, duration: Int) {
        showSubscriptionInfo()
        subscribe_price.setVisible()
        subscribe_price_asterisk.setVisible()
        subscribe_price_container.setVisible()
        setupSubscriptionDescription(duration, subscriptionPriceText)
    }

    override fun showMagazineMultiSubscriptionInfo(currencyCode: String, price: Double) {
        showSubscriptionInfo()
        setupMultiSubscriptionDescription(currencyCode, price)
    }

    override fun showMagazineSubscriptionInfoVat() {
        subscribe_disc_price_asterisk.setVisible()
        vat_box_container.setVisible()
    }

    override fun showMagazineSubscriptionInfoWithDiscountVat() {
        subscribe_disc_price_asterisk.setVisible()
        vat_box_container.setVisible()
    }

    override fun showMagazineSubscriptionOptions(
        subscriptionOptions: List<SubscriptionOption>,
        showEmailSubscription: Boolean,
        showPrintSubscription: Boolean,
        showMultiSubSubscription: Boolean,
        isVatAvailable: Boolean
    ) {
        // All five options and flags pass straight to the dialog, which is shown under its TAG.
        SubscriptionOptionsDialog
            .newInstance(
                subscriptionOptions,
                showEmailSubscription,
                showPrintSubscription,
                showMultiSubSubscription,
                isVatAvailable
            )
            .show(supportFragmentManager, SubscriptionOptionsDialog.TAG)
    }

    /**
     * Passes the chosen option id to the presenter. The Google IAP variant further down also
     * passes the mode and SKU.
     */
    override fun onSubscriptionOptionSelected(id: Int) {
        presenter.onClickMagazineSubscriptionDialogOption(id)
    }

    override fun showMagazineSubscriptionWarningDialog(
        publicationName: String,
        latestCoverImage: String,
        listener: () -> Unit
    ) {
        // Removes any fragment already added under this tag, so the show call below doesn't stack
        // a second copy.
        shouldRemovePrevFragmentInstance(SubscriptionWarningDialogFragment.TAG)
        // Built only on the first call. Later calls reuse this fragment, so only the listener from
        // the first call is attached.
        if (subscriptionWarningDialog == null) {
            subscriptionWarningDialog = SubscriptionWarningDialogFragment
                .newInstance(
                    latestCoverImage,
                    R.layout.dialog_add_issue,
                    getString(R.string.subscription_doesnt_include_back_issues),
                    getString(R.string.subscriptions_warning_not_latest_issue, publicationName),
                    getString(R.string.subscribe_button),
                    getString(R.string.cancel)
                )
            // Accepting in the dialog runs the callback the presenter passed in.
            subscriptionWarningDialog?.setSubscriptionWarningDialogListener(AcceptDialogListener { listener.invoke() })
        }
        subscriptionWarningDialog?.show(supportFragmentManager, SubscriptionWarningDialogFragment.TAG)
    }

    override fun showFreePurchaseDialog(issueDetailView: IssueDetailView) {
        shouldRemovePrevFragmentInstance(FreePurchaseDialogFragment.TAG)
        FreePurchaseDialogFragment.newInstance(issueDetailView)
            .show(supportFragmentManager, FreePurchaseDialogFragment.TAG)
    }

    /**
     * Looks up the tag and removes a found fragment inside a transaction that is added to the back
     * stack. commit schedules the transaction and does not apply it at once.
     */
    private fun shouldRemovePrevFragmentInstance(tag: String) {
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment != null) {
            transaction.remove(fragment)
        }
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun confirmMagazineCheckout() {
        Toast.makeText(this, R.string.add_library_success, Toast.LENGTH_SHORT).show()
    }

    override fun showCheckoutExpiredMessage() = showError(getString(R.string.expired_checkout_message))

    /**
     * Sets the title, data and listeners on the custom list view. View-all parses the item id with
     * toInt, so it expects numeric text. An item click opens that issue's profile, tagged with
     * this screen's analytics name.
     */
    override fun showRecentIssuesList(recentIssueList: IssueList) {
        recent_issues_recyclerview
            .setTitle(getString(R.string.recent_issues_text))
        recent_issues_recyclerview
            .updateDataset(recentIssueList, getString(R.string.an_list_recent_issues))
        recent_issues_recyclerview.setVisible()
        recent_issues_recyclerview
            .setOnViewAllClickedListener { itemId: String, _: String, _: String, _: Int ->
                presenter.openPublicationIssueList(itemId.toInt())
            }
        recent_issues_recyclerview
            .setOnIssueClickListener(object : IssueItemClickListener {
                override fun onClickIssueItem(
                    view: View,
                    issueView: IssueView,
                    analyticsConstant: String,
                    itemType: Int,
                    itemPagination: String,
                    tab: String
                ) {
                    presenter.openIssueDetail(issueView,
                        view, getString(R.string.an_screen_issue_profile), itemType, itemPagination)
                }
            })
    }

    /**
     * Wired the same way as the recent issues list, with the special-issue title and analytics
     * name.
     */
    override fun showSpecialIssuesList(specialIssueList: IssueList) {
        special_issues_recyclerview
            .setTitle(getString(R.string.special_issues_text))
        special_issues_recyclerview
            .updateDataset(specialIssueList, getString(R.string.an_list_special_issues))
        special_issues_recyclerview.setVisible()
        special_issues_recyclerview
            .setOnViewAllClickedListener { itemId: String, _: String, _: String, _: Int ->
                presenter.openPublicationIssueList(itemId.toInt())
            }
        special_issues_recyclerview
            .setOnIssueClickListener(object : IssueItemClickListener {
                override fun onClickIssueItem(
                    view: View,
                    issueView: IssueView,
                    analyticsConstant: String,
                    itemType: Int,
                    itemPagination: String,
                    tab: String
                ) {
                    presenter.openIssueDetail(issueView,
                        view, getString(R.string.an_screen_issue_profile), itemType, itemPagination)
                }
            })
    }

    /**
     * Wired like the other lists, except that view-all opens the recommendations list under the
     * same title.
     */
    override fun showRecommendedIssues(recommendedIssues: IssueList) {
        val recommendedTitle = getString(R.string.issue_profile_recommended_issues)
        recommended_issues_recyclerview?.setTitle(recommendedTitle)
        recommended_issues_recyclerview
            .updateDataset(recommendedIssues, getString(R.string.an_list_recommended_issues))
        recommended_issues_recyclerview?.setVisible()
        recommended_issues_recyclerview
            ?.setOnViewAllClickedListener { _: String, _: String, _: String, _: Int ->
                presenter.openRecommendationsList(recommendedTitle)
            }
        recommended_issues_recyclerview
            ?.setOnIssueClickListener(object : IssueItemClickListener {
                override fun onClickIssueItem(
                    view: View,
                    issueView: IssueView,
                    analyticsConstant: String,
                    itemType: Int,
                    itemPagination: String,
                    tab: String
                ) {
                    presenter.openIssueDetail(issueView,
                        view, getString(R.string.an_screen_issue_profile), itemType, itemPagination)
                }
            })
        // Stored so that collapsing the header can track the shown recommendations.
        recommendedIssuesList = recommendedIssues
    }

    /**
     * The TOC list gets its title, data and view-all action. View-all opens the full TOC through
     * the presenter.
     */
    override fun showTocList(tocIssuesList: IssueTocInfo) {
        toc_list
            .setTitle(getString(R.string.in_this_issue_title))
        toc_list
            .updateDataset(tocIssuesList, getString(R.string.an_list_in_this_issue))
        toc_list.setOnViewAllClickedListener { _: String, _: String, _: String, _: Int ->
            presenter.openTocList()
        }
        // Item clicks arrive at onTocIssueClicked on this activity.
        toc_list.setOnTocIssueClickListener(this)
        toc_list.setVisible()
    }

    /**
     * Can run on every resume, because getIssueDetail does. The guards below keep a repeated call
     * from reloading the cover or cutting the description again.
     */
    override fun showIssueData(issueView: IssueDetailView, isFetchingFromStore: Boolean) {
        shownIssue = issueView
        // A cover already loaded from the intent's IssueView is kept.
        if (issue_image.drawable == null) {
            issue_image.loadRemoteSource(issueView.coverImage)
        }
        if (UIUtilsSDK.isTablet(this)) {
            toolbar_title.text = issueView.publicationName
            issue_publication_name?.text = issueView.publicationName
        } else {
            supportActionBar?.title = issueView.publicationName
        }
        issue_name.text = issueView.issueName
        val issueCategories = issueView.categories
        // Only the first category is shown and linked. Its icon is hidden when getCategoryIcon has
        // none for that id.
        if (issueCategories.isNotEmpty()) {
            val category = issueCategories.first()
            getCategoryIcon(category.id)
                ?.let {
                    issue_category_icon.setImageResource(it)
                    issue_category_icon.setVisible()
                }
                ?: issue_category_icon.setGone()
            issue_category.text = category.title
            issue_category.setVisible()
            issue_category_container.setOnClickListener {
                presenter.openIssueCategory(category.id, category.title, issueView.issueId.toString(), issueView.publicationId.toString())
            }
        } else {
            issue_category_icon.setGone()
            issue_category.setGone()
        }
        // The description is filled only once. It is cut to max_lines_description lines with a
        // more-info link only when isFetchingFromStore is true; otherwise the full text stays.
        if (issue_description.text.isNullOrEmpty()) {
            issue_description.text = issueView.issueDescription
            if (isFetchingFromStore) {
                makeTextViewResizable(
                    issue_description,
                    resources.getInteger(R.integer.max_lines_description),
                    getString(R.string.more_info_text)
                )
            }
        }
        // The info placeholder is hidden only here, so it stays until the first detail arrives.
        hideMagazineInfoGhostMode()
    }

    /**
     * Opens more info through the presenter, then tracks the click with ids taken from the intent
     * and not from shownIssue.
     */
    private fun openIssueMoreInfo() {
        presenter.openIssueMoreInfo()

        val valueList = HashMap<String, String>()
        getIssueViewFromIntent()?.let { issueView ->
            valueList[getString(R.string.an_param_publication_id)] = issueView.publicationId.toString()
            valueList[getString(R.string.an_param_issue_id)] = issueView.id.toString()
        }
        // The map stays empty when the intent has no IssueView.
        Analytics.instance.trackEvent(getString(R.string.an_click_issue_detail_more), valueList)
    }

    /**
     * Shows the error briefly. The private overload below defaults to an indefinite snackbar, and
     * both offer a retry.
     */
    override fun showUnexpectedError() {
        showUnexpectedError(Snackbar.LENGTH_SHORT)
    }

    /**
     * getSnackBar may return null, and then nothing is shown.
     */
    private fun showUnexpectedError(duration: Int = Snackbar.LENGTH_INDEFINITE) =
        getSnackBar(getString(R.string.unexpected_error),
            duration,
            resources.getInteger(R.integer.snackbar_max_lines)
        )?.apply {
            // Retry reruns the same detail request as onResume.
            setAction(getString(R.string.retry)) {
                getIssueDetail()
            }
        }?.show()

    override fun onNetworkError() {
        getSnackBar(getString(R.string.network_error),
            Snackbar.LENGTH_INDEFINITE,
            resources.getInteger(R.integer.snackbar_max_lines)
        )?.apply {
            setAction(getString(R.string.retry)) {
                getIssueDetail()
            }
        }?.show()
    }

    /**
     * The lazily built dialog is created once and shown again on each call.
     */
    override fun showForbiddenDownloadError() = forbiddenDownloadDialog.show()

    override fun onCheckoutError() {
        showUnexpectedError(Snackbar.LENGTH_SHORT)
    }

    /**
     * Logs the exception with its stack trace, then shows a short toast.
     */
    override fun showDownloadError(e: Exception) {
        Log.e(IssueActivityConstants.TAG, "Error downloading issue", e)
        Toast.makeText(this, R.string.unexpected_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Uses the indefinite snackbar with retry, because the overload's default applies here.
     */
    override fun showFetchZenithIdError() {
        Log.e(IssueActivityConstants.TAG, "Error retrieving the zenith id")
        showUnexpectedError()
    }

    /**
     * Shows the old price struck through with its asterisk; the discounted price and duration go
     * through setupSubscriptionDescription.
     */
    override fun showSubscriptionInfoWithDiscount(
        oldSubscriptionPriceText: String,
        discSubscriptionPriceText: String,
        duration: Int
    ) {
        showSubscriptionInfo()
        subscribe_price.text = oldSubscriptionPriceText
        // The OR sets the strike-through bit. showSubscribe and the free trial layouts clear it
        // again.
        subscribe_price.paintFlags = subscribe_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        subscribe_price.setVisible()
        subscribe_price_asterisk.setVisible()
        subscribe_price_container.setVisible()
        setupSubscriptionDescription(duration, discSubscriptionPriceText)
    }

    /**
     * The asterisk and the VAT box are toggled together, and the button placeholder is hidden
     * either way.
     */
    override fun showSinglePurchaseInfoVat(showVat: Boolean) {
        if (showVat) {
            buy_price_asterisk.setVisible()
            vat_box_container.setVisible()
        } else {
            buy_price_asterisk.setGone()
            vat_box_container.setGone()
        }
        hideMagazineButtonsGhostMode()
    }

    /**
     * Free trial version of showSubscribe: different button text, and the discounted-price
     * asterisk is hidden as well. Unlike showSubscribe, it leaves the tablet right column as it
     * is.
     */
    private fun showFreeTrial(title: String, listener: () -> Unit) {
        subscribe_button.text = getString(R.string.free_aycr_button)
        subscribe_container.setVisible()
        subscribe_button.setVisible()
        subscribe_price_container.setVisible()
        subscribe_price.text = title
        subscribe_price.paintFlags = subscribe_price.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        subscribe_price.setVisible()
        subscribe_disc_price_asterisk.setGone()
        subscribe_disc_price_container.setGone()
        subscribe_button.setOnClickListener { listener.invoke() }
        hideMagazineButtonsGhostMode()
    }

    override fun showItemUnavailableError() {
        showError(getString(R.string.google_iap_error_item_unavailable))
    }

    override fun showItemAlreadyOwnedError() {
        showError(getString(R.string.google_iap_error_item_already_owned))
    }

    override fun showBillingUnavailableError() {
        showError(getString(R.string.google_iap_error_billing_unavailable))
    }

    /**
     * A long snackbar with no action.
     */
    private fun showError(errorMessage: String) {
        getSnackBar(errorMessage, Snackbar.LENGTH_LONG, resources.getInteger(R.integer.snackbar_max_lines))?.show()
    }

    /**
     * Closes the warning dialog while the screen is paused; the field keeps the fragment for
     * reuse.
     */
    override fun onPause() {
        super.onPause()
        subscriptionWarningDialog?.dismiss()
    }

    override fun onStop() {
        // Stops SDK download events once the screen is hidden; subscribeToSDKEvents registers
        // again when the presenter asks.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        // Only a client that was actually built is disconnected.
        if (::purchaseBillingClient.isInitialized) purchaseBillingClient.endConnection()
        super.onDestroy()
    }

    /**
     * Opens the account chooser limited to Google accounts; the pick comes back in
     * onActivityResult under request code 7777. API 23 and above use the newer overload, and older
     * versions use the one taking an extra false flag.
     */
    override fun requestGoogleAccountDialog(purchaseMode: Int) {
        startActivityForResult(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AccountManager.newChooseAccountIntent(
                    null,
                    null,
                    arrayOf("com.google"),
                    null,
                    null,
                    null,
                    null
                )
            } else {
                AccountManager.newChooseAccountIntent(
                    null,
                    null,
                    arrayOf("com.google"),
                    false,
                    null,
                    null,
                    null,
                    null
                )
            },
            7777
        )
    }

    /**
     * Queries the SKU in the matching product type and starts the Play purchase flow.
     */
    override fun handleGooglePurchase(purchaseMode: Int, googleSku: String) {
        // getSkuType returns null for modes it doesn't map, and then nothing happens and no
        // callback follows.
        val skuType = getSkuType(purchaseMode) ?: return
        // a store option chosen where the profile set up no billing client: an unconnected one answers
        if (!::purchaseBillingClient.isInitialized) {
            purchaseBillingClient = BillingClient.newBuilder(applicationContext).setListener(this).enablePendingPurchases().build()
        }

        // Asks Play for the details of this single SKU.
        val skuParams = SkuDetailsParams.newBuilder().setSkusList(listOf(googleSku)).setType(skuType).build()
        // Keeps only the detail whose sku matches the one requested.
        purchaseBillingClient.querySkuDetailsAsync(skuParams) { result, details ->
            val skuDetails = details?.firstOrNull { it.sku == googleSku }
            // Both outcomes run on the UI thread.
            runOnUiThread {
                // A missing detail is reported through onPurchasesUpdated with the query's result
                // and no purchases. A non-OK code goes to the billing error flow; an OK code goes
                // to the success flow with an empty list.
                if (skuDetails == null) onPurchasesUpdated(result, null)
                else purchaseBillingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
            }
        }
    }

    /**
     * Single purchase maps to in-app; subscription and free purchase both map to subscription. Any
     * other mode maps to null.
     */
    private fun getSkuType(purchaseMode: Int): String? {
        return when (purchaseMode) {
            PurchaseMode.SINGLE_PURCHASE.mode -> BillingClient.SkuType.INAPP
            PurchaseMode.SUBSCRIPTION_PURCHASE.mode -> BillingClient.SkuType.SUBS
            PurchaseMode.FREE_PURCHASE.mode -> BillingClient.SkuType.SUBS
            else -> null
        }
    }

    /**
     * Skipped while the activity is finishing, since the dialog would attach to a window that is
     * being torn down.
     */
    override fun showGoogleInAppError() {
        if (!isFinishing) {
            AlertDialog.Builder(this)
                .setTitle(R.string.error_google_iap_title)
                .setMessage(R.string.error_google_iap_description)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show()
        }
    }

    /**
     * Stops the shimmer animation before hiding the info placeholder.
     */
    private fun hideMagazineInfoGhostMode() {
        (magazine_info_ghost_mode as ShimmerLayout).stopShimmerAnimation()
        magazine_info_ghost_mode?.setInvisible()
    }

    override fun onUnexpectedError() {
        showUnexpectedError()
    }

    /**
     * Starts both placeholders shimmering. The safe casts skip the animation for a view that isn't
     * a ShimmerLayout.
     */
    private fun showInfoGhostMode() {
        (magazine_info_ghost_mode as? ShimmerLayout)?.startShimmerAnimation()
        magazine_info_ghost_mode?.setVisible()
        (buttons_container_ghost_mode as? ShimmerLayout)?.startShimmerAnimation()
        buttons_container_ghost_mode?.setVisible()
    }

    override fun hideIssuesListGhostModeView() {
        issues_list_ghost_mode?.setGone()
    }

    override fun showRecommendationsListGhostModeView() {
        recommendations_list_ghost_mode?.setVisible()
    }

    override fun hideRecommendationsListGhostModeView() {
        recommendations_list_ghost_mode?.setGone()
    }

    override fun hideTocListGhostModeView() {
        toc_list_ghost_mode?.setGone()
    }

    private fun hideMagazineButtonsGhostMode() {
        buttons_container_ghost_mode?.setGone()
    }

    override fun hideReadButton() {
        buy_container.setGone()
        buy_button.setGone()
        buy_price.setGone()
        add_library_button.setGone()
        add_read_button.setGone()
        read_button.setGone()
        read_container?.setGone()
        setLeftButtonsContainerVisibility(false)
        hideMagazineButtonsGhostMode()
    }

    /**
     * Acts only on tablets; on phones the left container is left alone.
     * setRightButtonsContainerVisibility follows the same rule.
     */
    private fun setLeftButtonsContainerVisibility(isVisible: Boolean) {
        if (UIUtilsSDK.isTablet(this)) {
            left_buttons_container?.let {
                if (isVisible) it.setVisible() else it.setGone()
            }
        }
    }

    private fun setRightButtonsContainerVisibility(isVisible: Boolean) {
        if (UIUtilsSDK.isTablet(this)) {
            right_buttons_container?.let {
                if (isVisible) it.setVisible() else it.setGone()
            }
        }
    }

    /**
     * Hides every subscription view, including the description and the discounted-price container.
     */
    override fun hideSubscriptionButton() {
        subscribe_container.setGone()
        subscribe_button.setGone()
        subscribe_price_container.setGone()
        subscribe_disc_price_container.setGone()
        subscribe_description.setGone()
    }

    /**
     * Shows the formatted price in subscribe_disc_price with the price container hidden. A click
     * starts the aycr subscription instead of the regular subscription dialog.
     */
    override fun showSubscribeToAycrButton(currencyCode: String, price: Double) {
        subscribe_button.text = getString(R.string.subscribe_aycr_button)
        subscribe_container.setVisible()
        subscribe_button.setVisible()
        subscribe_price_container.setGone()
        subscribe_description.setGone()
        subscribe_disc_price.setVisible()
        subscribe_disc_price.text = currencyCode.formatPrice(price)
        subscribe_button.setOnClickListener {
            presenter.onClickAycrSubscription()
        }
        setRightButtonsContainerVisibility(true)
        hideMagazineButtonsGhostMode()
    }

    /**
     * Fills aycr_free_trial_text with the price and clears any strike-through. A click goes to the
     * regular subscription handler.
     */
    override fun showFreeIapButton(priceText: String, trialPeriod: String) {
        subscribe_button.text = getString(R.string.free_aycr_button)
        subscribe_container.setVisible()
        subscribe_button.setVisible()
        subscribe_price_container.setVisible()
        subscribe_price.text = String.format(getString(R.string.aycr_free_trial_text), priceText)
        subscribe_price.paintFlags = subscribe_price.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        subscribe_price.setVisible()
        subscribe_disc_price_container.setGone()
        subscribe_button.setOnClickListener {
            presenter.onClickMagazineSubscriptionButton()
        }
        hideMagazineButtonsGhostMode()
    }

    /**
     * Same layout as the other free trials, but a click starts presenter.onClickFreeTrial.
     */
    override fun showSingleFreeTrialButton(formattedPrice: String) {
        showFreeTrial(String.format(getString(R.string.aycr_free_trial_text), formattedPrice)) {
            presenter.onClickFreeTrial()
        }
    }

    override fun showMagazineSubscriptionError() {
        getSnackBar(getString(R.string.unexpected_error),
            Snackbar.LENGTH_INDEFINITE,
            resources.getInteger(R.integer.snackbar_max_lines))?.apply {
            setAction(getString(R.string.retry)) {
                getIssueDetail()
            }
        }?.show()
    }

    /**
     * Base layout shared by the subscription show methods. It hides the price container and
     * description, shows the discounted-price view and wires the subscription click. Callers fill
     * in the texts afterwards.
     */
    private fun showSubscriptionInfo() {
        subscribe_container.setVisible()
        subscribe_price_container.setGone()
        subscribe_disc_price.setVisible()
        subscribe_description.setGone()
        subscribe_button.setVisible()
        subscribe_button.setOnClickListener { presenter.onClickMagazineSubscriptionButton() }
        setRightButtonsContainerVisibility(true)
    }

    /**
     * A duration of 12 sets the description to " / " plus subscribe_description filled with 12,
     * and shows it. A duration of 0 or less leaves the description hidden, as showSubscriptionInfo
     * left it. The price is written either way.
     */
    private fun setupSubscriptionDescription(duration: Int, discSubscriptionPriceText: String) {
        if (duration > 0) {
            subscribe_description.text = " / "
                .plus(String.format(getString(R.string.subscribe_description), duration))
            subscribe_description.setVisible()
        }
        subscribe_disc_price.text = discSubscriptionPriceText
    }

    override fun onClickTerms() = presenter.onClickTermsConditions()

    override fun onClickPolicy() = presenter.onClickPrivacyPolicy()

    /**
     * Handles the result of the account chooser and of the download request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only an OK result that carries an account name reaches the presenter. A cancelled
            // chooser does nothing.
            7777 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)?.let {
                        presenter.handleGoogleIapPurchaseFlow(it)
                    }
                }
            }
            // An OK result from the download request closes this screen with OK as well.
            DOWNLOAD_ISSUE_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * Only logs; no reconnection is attempted here.
     */
    override fun onBillingServiceDisconnected() {
        Log.i(IssueActivityConstants.TAG, "Billing client disconnected")
    }

    /**
     * Only logs, whatever the response code.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.i(IssueActivityConstants.TAG, "Billing client ready to be used")
    }

    /**
     * Any non-OK code, including a user cancel, is passed raw to the presenter's error flow.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            presenter.processBillingErrorFlow(billingResult.responseCode)
        } else {
            presenter.processBillingSuccessFlow(mapGooglePurchase(purchases))
        }
    }

    /**
     * Turns each Play purchase into one PurchaseDto per SKU, repeating the token, time, package
     * name and order id. A purchase with two SKUs gives two entries, and a null list gives an
     * empty one.
     */
    private fun mapGooglePurchase(purchases: MutableList<Purchase>?): MutableList<PurchaseDto> {
        val result = mutableListOf<PurchaseDto>()
        purchases?.forEach { purchase ->
            val purchaseToken = purchase.purchaseToken
            // The purchase time is epoch milliseconds, sent as decimal text.
            val purchaseTime = purchase.purchaseTime.toString()
            val packageName = purchase.packageName
            val orderId = purchase.orderId
            purchase.skus.forEach { sku -> result.add(PurchaseDto(sku, purchaseToken, purchaseTime, packageName, orderId)) }
        }
        return result
    }

    /**
     * Passes the option, mode and SKU picked in the Google IAP dialog to the presenter.
     */
    override fun onGoogleIapSubscriptionOptionSelected(optionId: Int, purchaseMode: PurchaseMode, sku: String) {
        presenter.onClickGoogleIapMagazineSubscriptionDialogOption(optionId, purchaseMode, sku)
    }

    override fun showLoading() {
        progressDialog.show()
    }

    override fun hideLoading() {
        progressDialog.dismiss()
    }

    /**
     * The isRegistered check matters because registering a subscriber twice throws in EventBus.
     */
    override fun subscribeToSDKEvents() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun unsubscribeToSDKEvents() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Reacts only to the event for the intent's issue and ignores all events when there is no
     * IssueView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadIssueStartedEvent(event: DownloadIssueStartedEvent) {
        getIssueViewFromIntent()?.let {
            if (it.publicationId == event.publicationId && it.id == event.issueId) {
                // Unregisters before opening, so later download events are not handled.
                EventBus.getDefault().unregister(this)
                presenter.openIssue()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadErrorEvent(event: DownloadErrorEvent) {
        // Matches on the same ids as the started event, then unregisters before showing the error.
        getIssueViewFromIntent()?.let {
            if (it.publicationId == event.publicationId && it.id == event.issueId) {
                EventBus.getDefault().unregister(this)
                showDownloadError(event.exception)
            }
        }
    }

    override fun hideButtonsGhostMode() {
        hideMagazineButtonsGhostMode()
    }

    /** The issue shown: the intent's, or a publication's latest once loaded. */
    override fun onTocIssueClicked(view: View, tocIssue: IssueToc, itemType: Int, itemSubType: String) {
        // Ignored until showIssueData has set shownIssue; the story opens under that detail's
        // issue id.
        shownIssue?.let {
            presenter.openTocStory(
                it.issueId,
                tocIssue.id,
                itemType,
                itemSubType,
                getString(R.string.an_screen_issue_profile)
            )
        }
    }

    /**
     * Makes the trailing more-info label clickable: a span that opens more info, drawn without
     * underline in the secondary text color. If the label isn't found, the text is shown without a
     * link.
     */
    private fun addMoreInformationAction(finalText: String) {
        val spannableString = SpannableString(finalText)
        val moreInfoText = getString(R.string.more_info_text)
        // lastIndexOf matches the label appended at the end rather than an earlier occurrence
        // inside the description.
        val moreInfo = finalText.lastIndexOf(moreInfoText)

        val moreInfoAction = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openIssueMoreInfo()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(this@MagazineProfileActivity, R.color.secondary_text)
            }
        }

        if (moreInfo >= 0) {
            spannableString.setSpan(moreInfoAction,
                moreInfo, moreInfo + moreInfoText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // LinkMovementMethod is needed for a ClickableSpan to receive taps.
        issue_description.movementMethod = LinkMovementMethod.getInstance()
        issue_description.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * Cuts the description to maxLine lines ending in "... " and the label, once the TextView has
     * been laid out.
     */
    private fun makeTextViewResizable(tv: TextView, maxLine: Int, moreInfoText: String) {
        var finalText: String? = null
        val moreLabel = "... $moreInfoText"

        // The tag keeps the first full text; later calls leave it unchanged.
        if (tv.tag == null) {
            tv.tag = tv.text
        }

        // Line data exists only after layout, so the cut runs in a global layout listener that
        // removes itself on the first pass.
        tv.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                tv.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // A maxLine of 0 or less cuts the text to the first line.
                if (maxLine <= 0) {
                    val lineEndIndex = tv.layout.getLineEnd(0)
                    // Space is made for the label: a line end of 120 with a 13-character label
                    // keeps 120 - 13 + 1 = 108 characters, then appends the label.
                    val totalLength = lineEndIndex - moreLabel.length + 1
                    finalText = tv.text.subSequence(0, totalLength).toString() + moreLabel
                    addMoreInformationAction(finalText!!)
                    more_button.setGone()
                } else if (tv.lineCount >= maxLine) {
                    val lineEndIndex = tv.layout.getLineEnd(maxLine - 1)
                    // Same arithmetic as above, measured at the end of line maxLine - 1, which is
                    // the last allowed line.
                    val totalLength = lineEndIndex - moreLabel.length + 1
                    finalText =
                        tv.text.subSequence(0, totalLength).toString() + moreLabel
                    addMoreInformationAction(finalText!!)
                    more_button.setGone()
                } else {
                    more_button.setVisible()
                }

            }
        })

    }

    /**
     * Nothing is tracked without the source-screen extra, and nothing is tracked without an
     * IssueView either.
     */
    private fun trackEventOpenIssueProfile() {
        val source = intent.getStringExtra(IssueActivityConstants.EXTRA_AN_EVENT_OPEN_ISSUE_SOURCE_SCREEN_VALUE)
        if (source == null) return
        val valueList = HashMap<String, String>()
        getIssueViewFromIntent()?.let { issueView ->
            valueList[getString(R.string.an_param_publication_id)] = issueView.publicationId.toString()
            valueList[getString(R.string.an_param_publication_name)] = issueView.publicationName.orEmpty()
            valueList[getString(R.string.an_param_issue_id)] = issueView.id.toString()
            valueList[getString(R.string.an_param_source_screen)] = source
            Analytics.instance.trackEvent(getString(R.string.an_event_open_issue_profile), valueList)

            // The view event is also reported to the presenter's own tracking.
            presenter.trackViewEventYusp(issueView.publicationId)
        }
    }

    /**
     * CORNER_RADIUS rounds the cover image, and DOWNLOAD_ISSUE_REQUEST_CODE is matched in
     * onActivityResult.
     */
    companion object {
        private const val CORNER_RADIUS = 24
        private const val DOWNLOAD_ISSUE_REQUEST_CODE = 10001
    }

    /**
     * The same parameter map is sent under two event names, the access-bundle one and the generic
     * purchase one.
     */
    override fun trackClickAycrAccessBundle(
        issueId: Int, publicationId: Int, publicationName: String, isFreeTrial: Boolean) {
        val valueList = HashMap<String, String>()
        valueList[getString(R.string.an_param_publication_id)] = publicationId.toString()
        valueList[getString(R.string.an_param_publication_name)] = publicationName
        valueList[getString(R.string.an_param_issue_id)] = issueId.toString()
        valueList[getString(R.string.an_param_free_trial)] = isFreeTrial.toString()
        valueList[getString(R.string.an_param_source_screen)] = getSourceScreen()
        valueList[getString(R.string.an_param_item_type)] = getString(R.string.an_param_item_type_access_bundle)
        Analytics.instance.trackClickEvent(getString(R.string.an_click_issue_purchase_access_bundle), valueList)
        Analytics.instance.trackClickEvent(getString(R.string.an_click_issue_purchase), valueList)
    }

    /**
     * Tracks the add-to-library click with the ids and name the presenter supplies.
     */
    override fun trackClickCheckout(publicationId: Int, issueId: Int, publicationName: String) {
        val valueList = HashMap<String, String>()
        valueList[getString(R.string.an_param_publication_id)] = publicationId.toString()
        valueList[getString(R.string.an_param_issue_id)] = issueId.toString()
        valueList[getString(R.string.an_param_publication_name)] = publicationName
        Analytics.instance.trackClickEvent(getString(R.string.an_click_issue_add_library), valueList)
    }
}
