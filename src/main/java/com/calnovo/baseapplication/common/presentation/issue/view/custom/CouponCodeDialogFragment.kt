/*
 * Dialog that asks for a coupon code, passes it to a host listener and shows the result.
 * Submitting a non-empty code hides the input and apply button, shows a CouponLoadingButton
 * spinner and makes the dialog non-cancelable. The host must then call onCouponCodeError, which
 * shows an error and brings the input back after a short delay, or dismissAfterCouponApplied,
 * which shows the success state and closes the dialog after that delay. Window size and animation
 * are applied once the host activity exists.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.custom

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.core.extensions.setGone
import com.calnovo.baseapplication.common.presentation.core.extensions.setVisible

class CouponCodeDialogFragment : androidx.fragment.app.DialogFragment() {

    /**
     * Implemented by the host to receive the entered code; the host answers through
     * onCouponCodeError or dismissAfterCouponApplied.
     */
    interface CouponCodeActionsListener {
        fun onCouponCodeSubmitted(code: String)
    }

    /**
     * The same 500 ms delay is used both for restoring the input after an error and for closing
     * after success.
     */
    private val BUTTON_HANDLER_DELAY = 500L

    /**
     * These stay null until onCreateView runs; the safe calls make the public methods do nothing
     * on views before then.
     */
    private var couponEditInput: TextInputEditText? = null
    private var couponInputLayout: TextInputLayout? = null
    private var applyButton: Button? = null
    private var loadingButton: CouponLoadingButton? = null

    /**
     * While null, submitting a code still switches the dialog to its loading state but notifies
     * nobody.
     */
    private var couponCodeActionsListener: CouponCodeActionsListener? = null

    companion object {
        val TAG: String = CouponCodeDialogFragment::class.java.simpleName

        fun newInstance(): CouponCodeDialogFragment {
            return CouponCodeDialogFragment()
        }
    }

    fun setCouponCodeActionsListener(couponCodeActionsListener: CouponCodeActionsListener) {
        this.couponCodeActionsListener = couponCodeActionsListener
    }

    /**
     * Drops the title bar; the dialog starts cancelable and only sendCoupon makes it
     * non-cancelable.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        isCancelable = true

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_fragment_coupon_code, container, false)

        applyButton = view.findViewById(R.id.apply_coupon)
        loadingButton = view.findViewById(R.id.loading_button)
        couponInputLayout = view.findViewById(R.id.add_coupon_input)
        couponEditInput = view.findViewById(R.id.coupon_edit_input)

        applyButton?.setOnClickListener {
                // Empty input is ignored; the text is not trimmed, so a code of spaces is sent.
                val code = couponEditInput?.text.toString()
                if (code.isNotEmpty()) {
                    sendCoupon(code)
                }
            }

        initializeViews()

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs here because the dialog window created in onCreateDialog is available by now.
        initializingAnimationsAndDialogSize()
    }

    /**
     * Makes the dialog cancelable again and shows the error at once, but the spinner stays visible
     * for the delay before the input and apply button return.
     */
    fun onCouponCodeError() {
        isCancelable = true
        couponInputLayout?.setErrorEnabled(true)
        couponInputLayout?.setError(getString(R.string.wrong_coupon_error))

        Handler().postDelayed({
                    loadingButton?.setGone()
                    couponInputLayout?.setVisible()
                    applyButton?.setVisible()
            }, BUTTON_HANDLER_DELAY)
    }

    /**
     * Starting state: input and button shown, loading button hidden but reset to spinner mode.
     */
    private fun initializeViews() {
        initCouponInputError()
        applyButton?.setVisible()
        couponInputLayout?.setVisible()
        loadingButton?.setGone()
        loadingButton?.setLoadingMode()
    }

    /**
     * The attributes are changed on the returned object and then assigned back to the window,
     * which applies them: width from a dimension, height wrapping the content, plus the enter and
     * exit animation style.
     */
    private fun initializingAnimationsAndDialogSize() {
        val params = dialog?.window?.attributes
        params?.width = resources.getDimensionPixelOffset(R.dimen.base_fragment_dialog_with)
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.windowAnimations = R.style.AddCouponCodeDialog
        dialog?.window?.attributes = params
    }

    /**
     * The listener is told first; the dialog then stays locked in loading state until the host
     * reports an error or success.
     */
    private fun sendCoupon(code: String) {
        couponCodeActionsListener?.onCouponCodeSubmitted(code)
        isCancelable = false
        initCouponInputError()

        applyButton?.setGone()
        couponInputLayout?.setGone()
        loadingButton?.setVisible()
    }

    /**
     * Clearing the text and disabling the error removes both the message and the space reserved
     * for it.
     */
    private fun initCouponInputError() {
        couponInputLayout?.error = null
        couponInputLayout?.isErrorEnabled = false
    }

    /**
     * Clears the entered code and shows the success state, then closes the dialog once the delay
     * has passed.
     */
    fun dismissAfterCouponApplied() {
        couponEditInput?.text?.clear()
        loadingButton?.setCouponAddedMode()

        // Handler() binds to the calling thread's looper, so this must be called from the main
        // thread. The delay may end after the host has saved its state, hence allowing state loss.
        Handler().postDelayed({
            dismissAllowingStateLoss()
        }, BUTTON_HANDLER_DELAY)
    }
}
