/*
 * Shows the user's saved payment method and billing address, and lets them add, edit or delete it
 * through FreePurchasePresenter, which reports back through the PaymentSummaryView callbacks.
 * onCreate injects the presenter, inflates the layout and asks for the profile. Loading, summary,
 * call-to-action and error states are switched by toggling the visibility of their root views. The
 * profile id and type kept in fields are shared by the delete dialog and the retry snackbar. A
 * successful return from the payment editor triggers a refetch, and RESULT_OK is later reported to
 * the caller.
 */
package com.calnovo.baseapplication.common.presentation.settings.view.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import core.app.analytics.client.tracking.Analytics
import app.payment.model.UserPaymentProfile
import app.core.base.common.presentation.settings.presenter.FreePurchasePresenter
import app.core.base.common.presentation.settings.presenter.PaymentSummaryView
import core.app.base.common.presentation.common.view.AnalyticsTracker
import app.core.base.common.presentation.shared.di.components.DaggerPaymentSummaryComponent
import app.core.base.common.presentation.shared.di.modules.PaymentSummaryModule
import app.navigation.ActivityNavigator
import app.navigation.ViewVisibilityUtils.setGone
import app.navigation.ViewVisibilityUtils.setVisible
import app.ui.helpers.getSnackBar
import app.ui.helpers.maskEmail
import app.ui.presenter.BasePresenter2

import com.google.android.material.snackbar.Snackbar
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity2
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoToolbar

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_payment_summary.*

class PaymentSummaryActivity : BaseActivity2(), PaymentSummaryView, AnalyticsTracker {

    // Filled by setupComponent in onCreate, so nothing may touch it before that call.
    @Inject
    lateinit var freePurchasePresenter: FreePurchasePresenter

    // Set only in onActivityResult and read by returnIfPaymentUpdated to choose the result code.
    private var isPaymentUpdated = false
    // Passed to every navigateToUpdatePaymentInfo call and stays empty when the intent lacks the
    // extra.
    private var sourceScreen = ""
    // -1L means no profile is loaded, either before the first response or after a deletion.
    private var userPaymentProfileId: Long = -1L
    // Holds one of two analytics string values, PayPal or credit card, and is sent along with each
    // delete request.
    private var userPaymentProfileType: String = ""
    // Used only as a non-null gate before a delete snackbar is shown.
    private var rootView: View? = null
    // Built on first show, with the app name formatted into the message string.
    private val renewableSubscriptionsDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.payment_summary_auto_renewable_subscription),
                        getString(com.calnovo.sdk.R.string.app_name)))
                .setPositiveButton(getString(android.R.string.ok)) { dialog, _ -> dialog.dismiss() }
                .create()
    }

    // The confirm lambda reads the id and type fields when clicked, so it deletes whichever
    // profile is current at that moment.
    private val deletionDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.payment_summary_delete))
                .setPositiveButton(getString(R.string.confirm)) { _, _ ->
                    freePurchasePresenter.deletePaymentMethod(userPaymentProfileId, userPaymentProfileType)
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                .create()
    }

    override fun getPresenter(): BasePresenter2 {
        return freePurchasePresenter
    }

    // A failed delete offers a retry snackbar and keeps the summary visible, unlike
    // onNetworkError, which replaces the content with the error view.
    override fun onDeletePaymentMethodNetworkError() {
        showDeletePaymentSnackbarWithMessage(getString(R.string.network_error))
    }

    override fun onDeletePaymentMethodUnexpectedError() {
        showDeletePaymentSnackbarWithMessage(getString(R.string.unexpected_error))
    }

    override fun onNetworkError() {
        showErrorView()
    }

    override fun onPaymentMethodDeleted() {
        // Clearing these stops a later retry snackbar or dialog from resending the removed
        // profile's id.
        userPaymentProfileId = -1L
        userPaymentProfileType = ""

        payment_summary_root?.let { setGone(it) }

        payment_method_call_to_action_root?.let { setVisible(it) }
    }

    // A null profile still hides the call-to-action and error views but fills no fields.
    override fun onPaymentProfileReceived(userPaymentProfile: UserPaymentProfile?) {
        payment_method_call_to_action_root?.let { setGone(it) }
        error_view?.let { setGone(it) }
        userPaymentProfile?.let {
            userPaymentProfileId = it.id
            // The match ignores case, so "paypal" or "PAYPAL" take this branch; any other
            // provider, including an empty one, is shown as a credit card.
            if (it.provider.equals("PayPal", true)) {
                userPaymentProfileType = getString(R.string.an_value_payment_method_type_paypal)
                setupPaypalFields(it)
            } else {
                userPaymentProfileType = getString(R.string.an_value_payment_method_type_creditcard)
                setupCreditCardFields(it)
            }
            // Billing fields are filled for both provider types.
            setupBillingInfoFields(it)
        }
    }

    override fun onUnexpectedError() {
        showErrorView()
    }

    override fun showAutoRenewableSubscriptionAlert() {
        renewableSubscriptionsDialog.show()
    }

    override fun showDeleteConfirmationDialog() {
        deletionDialog.show()
    }

    // Only reveals the summary root; the call-to-action and error views keep whatever state they
    // already had.
    override fun hideLoading() {
        progress_bar?.let { setGone(it) }
        payment_summary_root?.let { setVisible(it) }
    }

    override fun showLoading() {
        progress_bar?.let { setVisible(it) }
        payment_method_call_to_action_root?.let { setGone(it) }
        payment_summary_root?.let { setGone(it) }
        error_view?.let { setGone(it) }
    }

    override fun showPaymentMethodCallToAction() {
        progress_bar?.let { setGone(it) }
        payment_summary_root?.let { setGone(it) }
        payment_method_call_to_action_root?.let { setVisible(it) }
    }

    /**
     * ++++++++++++++ Public ++++++++++++++
     */

    override fun onBackPressed() {
        // The result must be set before super finishes the activity, or the caller would not
        // receive it.
        returnIfPaymentUpdated()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootView = findViewById(android.R.id.content)
        setupComponent()
        setContentView(R.layout.activity_payment_summary)
        setToolbar()
        // Listeners are attached after setContentView because the synthetic view references
        // resolve against the inflated layout.
        setListeners()
        freePurchasePresenter.fetchUserPaymentProfile()
        trackScreen()

        // Reading this after setListeners still works, because the click lambdas read sourceScreen
        // at click time.
        if (intent.hasExtra("EXTRA_PARAM_PAYMENT_SOURCE_SCREEN")) {
            sourceScreen = intent.getStringExtra("EXTRA_PARAM_PAYMENT_SOURCE_SCREEN") ?: ""
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result from the payment info screen counts; a cancelled edit neither
        // refetches nor marks the payment as updated.
        if (requestCode == ActivityNavigator.REQUEST_CODE_PAYMENT_INFO
            && resultCode == Activity.RESULT_OK) {
            freePurchasePresenter.fetchUserPaymentProfile()
            isPaymentUpdated = true
        }
    }

    // Home sets the result code and consumes the event by returning true.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        android.R.id.home -> {
            returnIfPaymentUpdated()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    // For example, after one successful edit, back returns RESULT_OK; with no edit it returns
    // RESULT_CANCELED.
    private fun returnIfPaymentUpdated() {
        if (isPaymentUpdated) {
            setResult(Activity.RESULT_OK)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
    }

    private fun setListeners() {
        add_payment_button?.let {
            it.setOnClickListener {
                freePurchasePresenter.navigateToUpdatePaymentInfo(
                        R.string.an_action_add_payment_method, sourceScreen)
            }
        }
        btn_update?.let {
            it.setOnClickListener {
                freePurchasePresenter.navigateToUpdatePaymentInfo(
                        R.string.an_action_edit_payment_method, sourceScreen)
            }
        }
        // Delete does not confirm directly; it asks the presenter for auto-renewable
        // subscriptions, and the dialogs open only through the showAutoRenewableSubscriptionAlert
        // or showDeleteConfirmationDialog callbacks.
        btn_delete?.let {
            it.setOnClickListener { freePurchasePresenter.fetchAutoRenewableSubscriptions() }
        }

        // The retry button on the error view simply refetches the profile.
        empty_state_view_cta_b?.let {
            it.setOnClickListener { freePurchasePresenter.fetchUserPaymentProfile() }
        }
    }

    private fun setToolbar() {
        findViewById<CalnovoToolbar>(R.id.toolbar).initialize(this)
                .setHomeIconVisibility(true)
                .setTitleVisibility(true)
                .setTitle(getString(R.string.payment_info_title))
    }

    private fun setupBillingInfoFields(userPaymentProfile: UserPaymentProfile) {

        tv_address?.let { it.text = userPaymentProfile.address }

        tv_city?.let { it.text = userPaymentProfile.city }

        tv_state?.let { it.text = userPaymentProfile.provinceCode }

        tv_country?.let { it.text = userPaymentProfile.countryCode }
    }

    private fun setupComponent() {
        DaggerPaymentSummaryComponent.builder()
                .applicationComponent(applicationComponent)
                .activityModule(activityModule)
                .paymentSummaryModule(PaymentSummaryModule(this))
                .build()
                .inject(this)
    }

    private fun setupCreditCardFields(userPaymentProfile: UserPaymentProfile) {
        // The second row is shown again because a PayPal profile earlier may have hidden it; both
        // providers reuse the same views.
        second_row?.let { setVisible(it) }
        tv_payment_method?.let {
            it.text = String.format(getString(R.string.payment_summary_credit_card),
                    userPaymentProfile.provider)
        }
        tv_first_row_label?.let {
            it.text = getString(R.string.payment_summary_card_holder)
        }
        // First and last name joined by one space, e.g. "Ann Lee".
        tv_first_row_item.text = "${userPaymentProfile.firstName} ${userPaymentProfile.lastName}"
        tv_second_row_label.text = getString(R.string.payment_summary_card_number)
        // When last equals "0000", a fixed full-mask string is shown; otherwise last is formatted
        // into the mask, e.g. "1234".
        if("0000" == userPaymentProfile.last) {
            tv_second_row_item?.text = getString(R.string.payment_summary_credit_all_card_mask)
        } else {
            tv_second_row_item?.text = String
                    .format(getString(R.string.payment_summary_credit_card_mask),
                            userPaymentProfile.last)
        }
    }

    private fun setupPaypalFields(userPaymentProfile: UserPaymentProfile) {
        // PayPal shows only the email row, so the card-number row is hidden.
        second_row?.let { setGone(it) }
        tv_payment_method?.let { it.text = getString(R.string.payment_info_paypal) }

        tv_first_row_label?.let {
            it.text = getString(R.string.payment_summary_email_address)
        }
        tv_first_row_item?.let {
            // Shows the email only in masked form, through maskEmail.
            val maskedEmail = userPaymentProfile.emailPaypal.maskEmail()
            it.text = maskedEmail
        }

    }

    // The snackbar stays until dismissed, and its retry resends the delete with the id and type
    // current at tap time.
    private fun showDeletePaymentSnackbarWithMessage(message: String) {
        rootView?.let {
            val snackbar = getSnackBar(message, Snackbar.LENGTH_INDEFINITE,
                    resources.getInteger(R.integer.snackbar_max_lines))

            snackbar?.setAction(getString(R.string.retry)) {
                freePurchasePresenter.deletePaymentMethod(userPaymentProfileId,
                        userPaymentProfileType)
            }

            snackbar?.show()
        }
    }

    // Replaces both content roots with the error view, leaving the progress bar as it is.
    private fun showErrorView() {
        payment_method_call_to_action_root?.let { setGone(it) }
        payment_summary_root?.let { setGone(it) }
        error_view?.let { setVisible(it) }
    }

    // Any params are ignored, and the same two screen names are always sent.
    override fun trackScreen(vararg params: String) {
        Analytics.trackScreen(getString(R.string.an_more), getString(R.string.an_payment_info))
    }
}
