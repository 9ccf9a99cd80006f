/*
 * Runs a dialog that offers a free issue and performs its purchase. onCreate injects the presenter
 * and hands it the issue details from the arguments. onCreateDialog binds the views, and onStart
 * wires the buttons and starts loading the issue or publication. The FreePurchaseView callbacks
 * switch between the progress bar and the content group, fill in the cover and texts, and report
 * errors as indefinite snackbars with a retry action. Success is posted as a PurchaseDoneEvent on
 * the default EventBus, and dismissing the dialog destroys the presenter.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.custom

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment

import app.core.base.common.ui.framework.di.component.FreePurchaseComponent
import app.ui.di.module.FragmentModule
import app.core.base.common.ui.framework.di.module.FreePurchaseModule
import app.ui.helpers.blockRotation
import app.ui.helpers.createForbiddenDownloadDialog
import app.ui.helpers.getErrorFromResource
import app.ui.helpers.getSnackBar
import app.ui.helpers.restoreRotation
import com.calnovo.baseapplication.common.presentation.core.extensions.setGone
import com.calnovo.baseapplication.common.presentation.core.extensions.setVisible
import image.loading.loadRemoteSource
import issue.model.IssueDetailView
import app.core.base.common.ui.issue.freepurchase.FreePurchasePresenter
import app.core.base.common.ui.issue.freepurchase.FreePurchaseView
import app.core.base.common.ui.issue.freepurchase.event.PurchaseDoneEvent

import com.google.android.material.snackbar.Snackbar
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication

import org.greenrobot.eventbus.EventBus

import javax.inject.Inject

class FreePurchaseDialogFragment : DialogFragment(), FreePurchaseView {

    companion object {

        val TAG = FreePurchaseDialogFragment::class.java.name

        const val EXTRA_ISSUE_DETAIL = "EXTRA_ISSUE_DETAIL"

        /**
         * The issue travels in the arguments bundle, so onCreate reads it back from there,
         * including after the fragment is recreated.
         */
        fun newInstance(issueDetailView: IssueDetailView): FreePurchaseDialogFragment {
            val fragment = FreePurchaseDialogFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(EXTRA_ISSUE_DETAIL, issueDetailView)
            }
            return fragment
        }
    }

    /**
     * This is built on first use and then cached. If there is no activity at that first access, it
     * stays null for the fragment's lifetime.
     */
    private val errorDialog by lazy {
        activity?.createForbiddenDownloadDialog()
    }

    /**
     * This is set by initializeInjector in onCreate, so any use before onCreate throws.
     */
    @Inject
    lateinit var presenter: FreePurchasePresenter

    /**
     * These views are only assigned in onCreateDialog, so a view callback that arrives earlier
     * would throw.
     */
    private lateinit var btnCancel: Button
    private lateinit var btnPositive: Button
    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    private lateinit var ivCover: ImageView
    private lateinit var pbLoading: ProgressBar
    private lateinit var contentGroup: Group

    private fun blockRotationUI() {
        activity?.let { it.blockRotation() }
    }

    private fun initializeInjector() {
        // This uses a plain cast, so a detached fragment (a null application) throws here.
        // FreePurchaseModule receives this fragment as the view.
        FreePurchaseComponent.builder()
            .applicationComponent((activity?.application as CalnovoApplication).applicationComponent)
            .fragmentModule(FragmentModule(this))
            .freePurchaseModule(FreePurchaseModule(this))
            .build()
            .inject(this)
    }

    private fun setupListeners() {
        // The progress bar is shown before the request starts, so the content stays hidden while
        // the purchase runs. Rotation stays locked until allowRotationUI restores it.
        btnPositive.setOnClickListener {
            showLoading()
            blockRotationUI()
            presenter.doPurchase()
        }
        btnCancel.setOnClickListener { dismiss() }
    }

    /**
     * Nothing appears when there is no activity or when getSnackBar returns null. An indefinite
     * snackbar stays on screen until its action is used or it is dismissed.
     */
    private fun showSnackbar(message: String, retry: () -> Unit = { presenter.doPurchase() }) {
        activity?.let {
            val snackbar = it.getSnackBar(message, Snackbar.LENGTH_INDEFINITE,
                    resources.getInteger(R.integer.snackbar_max_lines))
            // The retry action repeats the purchase, or the loading of the issue when that failed.
            snackbar?.setAction(getString(R.string.retry), {
                retry()
            })
            snackbar?.show()
        }
    }

    override fun allowRotationUI() {
        activity?.let { it.restoreRotation() }
    }

    override fun hideLoading() {
        pbLoading.setGone()
        contentGroup.setVisible()
    }

    /**
     * This only broadcasts the result and does not close the dialog.
     */
    override fun notifyPurchaseDone(publicationId: Int, issueId: Int, isFree: Boolean) {
        EventBus.getDefault().post(PurchaseDoneEvent(publicationId, issueId, isFree))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before the presenter is handed the details. If the argument is
        // missing or of another type, the as? cast skips the call.
        initializeInjector()

        (arguments?.getParcelable<Parcelable>(EXTRA_ISSUE_DETAIL) as? IssueDetailView)?.let {
            presenter.setPurchaseDetails(it)
        }
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This throws if the fragment is not attached. The layout is inflated without a parent
        // because the AlertDialog hosts it.
        val builder = AlertDialog.Builder(activity!!)
        val containerDialog = activity!!.layoutInflater.inflate(R.layout.dialog_add_issue, null)

        tvTitle = containerDialog.findViewById(R.id.tv_title)
        tvMessage = containerDialog.findViewById(R.id.tv_message)
        ivCover = containerDialog.findViewById(R.id.iv_cover)
        btnPositive = containerDialog.findViewById(R.id.btn_positive)
        btnCancel = containerDialog.findViewById(R.id.btn_cancel)
        pbLoading = containerDialog.findViewById(R.id.pb_free_purchase_loading)
        contentGroup = containerDialog.findViewById(R.id.content_group)

        return builder.setView(containerDialog).create()
    }

    // The fragment sets its own dismiss listener on the dialog, so the presenter ends here.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        presenter.destroy()
    }

    /**
     * A load failure keeps the loading state, and its retry reloads the issue rather than
     * repeating the purchase.
     */
    override fun onNetworkError() {
        val message = getString(R.string.network_error)
        showSnackbar(message) { presenter.getIssueOrPublication() }
    }

    /**
     * Unlike a load failure, this restores the content first, so the user can see the dialog
     * behind the snackbar.
     */
    override fun onPurchaseNetworkError() {
        hideLoading()
        val message = getString(R.string.network_error)
        showSnackbar(message)
    }

    override fun onPurchaseUnexpectedError() {
        hideLoading()
        val message = getString(R.string.unexpected_error)
        showSnackbar(message)
    }

    /**
     * This runs on every start: the listeners are replaced and the issue or publication is fetched
     * again each time.
     */
    override fun onStart() {
        super.onStart()
        setupListeners()
        presenter.getIssueOrPublication()
    }

    override fun onUnexpectedError() {
        val message = getString(R.string.unexpected_error)
        showSnackbar(message) { presenter.getIssueOrPublication() }
    }

    /**
     * Only logs and shows the shared dialog. The loading state is left as it is.
     */
    override fun showForbiddenDownloadError(exception: Throwable) {
        Log.e(TAG, "Forbidden download error", exception)
        errorDialog?.show()
    }

    override fun showIssueDescription(cover: String,
                                      publicationName: String,
                                      issueName: String) {
        // A detached fragment ignores the update. hideLoading runs first, so the content becomes
        // visible as it is filled.
        activity?.let {
            hideLoading()
            ivCover.loadRemoteSource(cover)
            tvTitle.text = publicationName
            tvMessage.text = getString(R.string.title_free_purchase_information, issueName)
        }
    }

    override fun showLoading() {
        pbLoading.setVisible()
        contentGroup.setGone()
    }

    /**
     * Without an activity, the raw error text is used as is. If the resolved message is empty, the
     * generic network error text is shown instead.
     */
    override fun showPurchaseError(e: Throwable, internalError: String, error: String) {
        hideLoading()
        val message = activity?.getErrorFromResource(internalError, error) ?: error
        if (message.isNotEmpty()) {
            showSnackbar(message)
        } else {
            val messageError = getString(R.string.network_error)
            showSnackbar(messageError)
        }
    }
}
