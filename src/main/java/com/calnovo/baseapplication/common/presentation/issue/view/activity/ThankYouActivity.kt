/*
 * Shows the result of a finished order, read from a parcelable intent extra, and records the
 * purchase in analytics. onCreate runs a fixed sequence: it sets the layout and toolbar, wires the
 * two buttons to onClick, fills in the cover, name and price, hands the order to the presenter,
 * and tracks the purchase. The presenter calls back through the view methods to show the
 * subscription or single-issue text, loading, and errors. Between onStart and onStop the activity
 * is registered on the default EventBus, so download errors reach presenter.onReaderOpenError.
 * Each getOrderResultView call reads the extra again.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import core.app.base.common.presentation.common.view.AnalyticsTracker
import com.calnovo.baseapplication.common.presentation.core.di.HomeView
import app.ui.helpers.createForbiddenDownloadDialog
import app.ui.helpers.formatPrice
import app.ui.helpers.getSnackBar
import core.app.analytics.client.tracking.Analytics
import shared.modules.app.base.presentation.common.view.component.ThankYouComponent
import shared.modules.app.base.presentation.common.view.module.ThankYouModule
import issue.model.OrderResultView
import shared.modules.app.base.presentation.issue.thankyou.ThankYouPresenter
import shared.modules.app.base.presentation.issue.thankyou.ThankYouView
import image.loading.loadRemoteSource
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoToolbar
import com.calnovo.baseapplication.common.presentation.common.view.dialog.ProgressDialog
import com.calnovo.baseapplication.common.presentation.mylibrary.view.custom.CalnovoConversionButton
import com.calnovo.sdk.presentation.download.event.DownloadErrorEvent
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ThankYouActivity : BaseActivity(), HomeView, ThankYouView, View.OnClickListener, AnalyticsTracker {

    /**
     * Lazy, so the dialog is created on first use; the isShowing check in onPause also triggers
     * that creation.
     */
    private val progressDialog: ProgressDialog by lazy { ProgressDialog(this) }

    /**
     * Built only when showForbiddenDownloadError first runs, then reused for later errors.
     */
    private val forbiddenDownloadDialog: AlertDialog by lazy {
        createForbiddenDownloadDialog()
    }

    @Inject lateinit var presenter: ThankYouPresenter

    override fun initializeInjector() {
        // Builds a fresh component for each activity, with ThankYouModule(this), and injects the
        // presenter field that the later onCreate steps use.
        ThankYouComponent
            .builder()
            .applicationComponent(applicationComponent)
            .activityModule(activityModule)
            .thankYouModule(ThankYouModule(this))
            .build().inject(this)
    }

    /**
     * BaseActivity.onCreate injects, before setInitialData and trackPurchase, which both call the
     * presenter. getViews sets the content view before the other steps look up their views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getViews()
        setViewsListener()
        setInitialData()
        trackPurchase()
    }

    private fun getViews() {
        setContentView(R.layout.activity_thank_you)
        // The ?. chain skips all toolbar setup if the layout has no view with this id.
        findViewById<CalnovoToolbar>(R.id.toolbar)?.initialize(this)
            ?.setHomeIconVisibility(true)
            ?.setTitleVisibility(true)
            ?.setTitle(getString(R.string.title_thank_you_page))
    }

    private fun setViewsListener() {
        // These two ids are the only ones onClick handles.
        findViewById<CalnovoConversionButton>(R.id.read_button).setOnClickListener(this)
        findViewById<TextView>(R.id.back_button).setOnClickListener(this)
    }

    private fun setInitialData() {
        val coverView = findViewById<ImageView>(R.id.iv_publication_cover)
        // If the extra is missing, the !! in getOrderResultView throws NullPointerException here,
        // which is its first use.
        coverView.loadRemoteSource(getOrderResultView().coverImage)

        val publicationNameView = findViewById<TextView>(R.id.tv_publication_name)
        publicationNameView.text = getOrderResultView().publicationName

        val totalPriceView = findViewById<TextView>(R.id.tv_total_price)
        // Formats orderAmount using the order's currency code.
        totalPriceView.text = getOrderResultView().currencyCode.formatPrice(
            getOrderResultView().orderAmount
        )
        // Called after the shared fields are filled, so the presenter receives the same order
        // object this screen displays.
        presenter.setOrderDetailData(getOrderResultView())
    }

    private fun getOrderResultView() =
        intent.extras?.getParcelable<OrderResultView>("EXTRA_ORDER_RESULT_VIEW")!!

    override fun showSubscriptionData() {
        findViewById<TextView>(R.id.tv_order_contains_title).setText(R.string.package_title)
        // Substitutes numberOfIssues into the format held in the subscribe_description resource.
        findViewById<TextView>(R.id.tv_order_contains_content).text = String.format(
            getString(R.string.subscribe_description),
            getOrderResultView().numberOfIssues
        )
        findViewById<CalnovoConversionButton>(R.id.read_button).text =
            getString(R.string.read_latest_issue)
    }

    override fun showSingleIssueData() {
        findViewById<TextView>(R.id.tv_order_contains_title).setText(R.string.issue_title)
        findViewById<TextView>(R.id.tv_order_contains_content).text =
            getOrderResultView().issueName
        findViewById<CalnovoConversionButton>(R.id.read_button).text =
            getString(R.string.read_issue)
    }

    /**
     * POSTING delivers on the thread that posted the event, so onReaderOpenError runs on that
     * thread, which may not be the main thread. Events arrive only between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onDownloadErrorEvent(downloadErrorEvent: DownloadErrorEvent) {
        val publicationId = downloadErrorEvent.publicationId
        val issueId = downloadErrorEvent.issueId
        val exception = downloadErrorEvent.exception

        presenter.onReaderOpenError(publicationId, issueId, exception)
    }

    private fun trackPurchase() {
        // The purchase type is chosen by count: for example, 12 issues takes the subscription
        // branch with the campaign code, and 1 or 0 takes the single-issue branch. trackScreen
        // decides its screen name by isSinglePurchase instead.
        if (getOrderResultView().numberOfIssues > 1) {
            val itemType = getString(R.string.an_param_item_type_subscription)
            presenter.trackSubscriptionPurchase(itemType, getAppliedCampaignCode())
            presenter.trackSubscribeEventYusp(
                getOrderResultView().publicationId,
                getOrderResultView().orderAmount,
                getOrderResultView().currencyCode,
                getOrderResultView().numberOfIssues
            )
        } else {
            val itemType = getString(R.string.an_param_item_type_single_issue)
            presenter.trackSingleIssuePurchase(itemType)
            presenter.trackBuyEventYusp(
                getOrderResultView().publicationId,
                getOrderResultView().issueId,
                getOrderResultView().orderAmount,
                getOrderResultView().currencyCode
            )
        }
    }

    private fun getAppliedCampaignCode(): String? =
        intent.extras?.getString("EXTRA_APPLIED_CAMPAIGN_CODE", null)
    override fun showLoading() {
        progressDialog.show()
    }

    override fun hideLoading() {
        progressDialog.dismiss()
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop limits event delivery to the period when
        // the activity is started.
        registerToSdkEvents()
    }

    override fun onStop() {
        super.onStop()
        unRegisterFromSdkEvents()
    }

    override fun registerToSdkEvents() {
        // The isRegistered guard keeps registration to at most once, because the default EventBus
        // rejects a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun unRegisterFromSdkEvents() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    override fun showForbiddenDownloadError(exception: Throwable) {
        forbiddenDownloadDialog.show()
    }

    override fun onClick(view: View) {
        // Each button first sends its analytics action and then lets the presenter act; any other
        // id is ignored.
        when (view.id) {
            R.id.back_button -> {
                trackBackToShop()
                presenter.clickOnBackToShopButton()
            }
            R.id.read_button -> {
                trackClickOpenIssue()
                presenter.clickOnReadButton()
            }
        }

    }
    override fun onNetworkError() {
        // getSnackBar may return null, in which case setAction and show are skipped. Retry calls
        // the presenter directly, so it sends no open-issue analytics action.
        getSnackBar(
            getString(R.string.network_error),
            Snackbar.LENGTH_INDEFINITE,
            resources.getInteger(R.integer.snackbar_max_lines)
        )?.setAction(
            getString(R.string.retry)
        ) {
            presenter.clickOnReadButton()
        }?.show()
    }

    override fun onUnexpectedError() {
        getSnackBar(
            getString(R.string.unexpected_error),
            Snackbar.LENGTH_INDEFINITE,
            resources.getInteger(R.integer.snackbar_max_lines)
        )?.setAction(
            getString(R.string.retry)
        ) {
            // Same retry path as the network error: the read action is repeated without tracking.
            presenter.clickOnReadButton()
        }?.show()
    }

    /**
     * Shared by both button actions; the issue and publication ids are sent as strings.
     */
    private fun trackingThankYouButtonsParams(): Map<String, String> {
        val map = hashMapOf<String, String>()
        map[getString(R.string.an_param_issue_id)] = getOrderResultView().issueId.toString()
        map[getString(R.string.an_param_publication_id)] =
            getOrderResultView().publicationId.toString()

        return map
    }

    private fun trackClickOpenIssue() {
        Analytics.action(
            getString(R.string.an_action_click_thank_you_open_issue),
            trackingThankYouButtonsParams()
        )
    }

    private fun trackBackToShop() {
        Analytics.action(
            getString(R.string.an_action_click_thank_you_go_to_shop),
            trackingThankYouButtonsParams()
        )
    }

    override fun trackScreen(vararg params: String?) {
        val map = hashMapOf<String, String>()
        map[getString(R.string.an_param_issue_id)] = getOrderResultView().issueId.toString()
        map[getString(R.string.an_param_publication_id)] =
            getOrderResultView().publicationId.toString()

        // The isSinglePurchase flag picks the screen name; both branches send the same id map.
        if (getOrderResultView().isSinglePurchase) {
            Analytics.screen(
                getString(R.string.an_shop),
                getString(R.string.an_issue_thanks),
                map
            )
        } else {
            Analytics.screen(
                getString(R.string.an_shop),
                getString(R.string.an_subs_thanks),
                map
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen sends the screen event again.
        trackScreen()
    }

    override fun onPause() {
        super.onPause()

        // Closes a progress dialog left open when the activity leaves the foreground; hideLoading
        // may still dismiss it later.
        if (progressDialog.isShowing) progressDialog.dismiss()
    }


}
