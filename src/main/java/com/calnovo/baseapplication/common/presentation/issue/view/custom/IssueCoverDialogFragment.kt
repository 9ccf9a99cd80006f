/*
 * Shows an alert dialog built from a layout chosen by the caller, filling in a title, a message,
 * two button labels and a cover image loaded from a remote URL. newInstance puts these values into
 * the fragment's arguments, onCreate copies them into fields, and onCreateDialog inflates the
 * layout and binds the fields to views found by id. Button clicks go to the listener set through
 * setSubscriptionWarningDialogListener.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.custom

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import image.loading.loadRemoteSource
import com.ten.carcraftmag.R

class IssueCoverDialogFragment : DialogFragment() {

    companion object {
        val TAG = IssueCoverDialogFragment::class.java.simpleName

        /**
         * newInstance writes each value under one of these keys and onCreate reads it back under
         * the same key, so renaming a key on one side only loses that value.
         */
        private var LATEST_ISSUE_COVER_IMAGE_EXTRA = "LATEST_ISSUE_COVER_IMAGE_EXTRA"
        private var LAYOUT_RES_EXTRA = "LAYOUT_RES_EXTRA"
        private var MESSAGE_EXTRA = "MESSAGE_EXTRA"
        private var TITLE_EXTRA = "TITLE_EXTRA"
        private var TITLE_POSITIVE_BUTTON = "TITLE_POSITIVE_BUTTON"
        private var TITLE_NEGATIVE_BUTTON = "TITLE_NEGATIVE_BUTTON"

        /**
         * The values go in the arguments bundle, not constructor parameters, because the framework
         * recreates fragments through the no-argument constructor and restores only their
         * arguments.
         */
        fun newInstance(
            latestIssueCoverImage: String,
            @LayoutRes layoutRes: Int,
            title: String,
            message: String,
            positiveButton: String,
            negativeButton: String
        ): IssueCoverDialogFragment {
            val dialog = IssueCoverDialogFragment()
            dialog.arguments = Bundle().apply {
                putString(LATEST_ISSUE_COVER_IMAGE_EXTRA, latestIssueCoverImage)
                putInt(LAYOUT_RES_EXTRA, layoutRes)
                putString(MESSAGE_EXTRA, message)
                putString(TITLE_EXTRA, title)
                putString(TITLE_POSITIVE_BUTTON, positiveButton)
                putString(TITLE_NEGATIVE_BUTTON, negativeButton)
            }

            return dialog
        }
    }

    /**
     * Each callback receives this fragment, so the receiver can dismiss it.
     */
    interface DialogListener {

        fun onDialogPositiveClick(dialog: DialogFragment)

        fun onDialogNegativeClick(dialog: DialogFragment)
    }

    private var dialogListener: DialogListener? = null

    /**
     * Stays 0 when arguments are missing, and getInt also returns 0 for an absent key.
     */
    @LayoutRes
    private var layoutRes = 0
    private var title: String? = null
    private var message: String? = null
    private var positiveButtonText: String? = null
    private var negativeButtonText: String? = null
    private var latestIssueCoverImage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.run {
            title = getString(TITLE_EXTRA)
            message = getString(MESSAGE_EXTRA)
            layoutRes = getInt(LAYOUT_RES_EXTRA)
            positiveButtonText = getString(TITLE_POSITIVE_BUTTON)
            negativeButtonText = getString(TITLE_NEGATIVE_BUTTON)
            latestIssueCoverImage = getString(LATEST_ISSUE_COVER_IMAGE_EXTRA)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached when the dialog is built.
        return activity!!.let {
            val alertDialog = AlertDialog.Builder(it)

            val inflater = activity?.layoutInflater

            // The layout is inflated without a parent, so its root layout params are not applied.
            // Each view below is looked up by id and skipped when the layout lacks it, so a layout
            // may leave any of them out.
            val dialogView = inflater?.inflate(layoutRes, null)?.apply {
                findViewById<Button>(R.id.btn_positive)?.apply {
                    setOnClickListener { dialogListener?.onDialogPositiveClick(this@IssueCoverDialogFragment) }
                    text = positiveButtonText
                }

                findViewById<Button>(R.id.btn_cancel)?.apply {
                    setOnClickListener { dialogListener?.onDialogNegativeClick(this@IssueCoverDialogFragment) }
                    text = negativeButtonText
                }

                findViewById<TextView>(R.id.tv_title)?.also { it.text = title }
                findViewById<TextView>(R.id.tv_message)?.also { it.text = message }

                findViewById<ImageView>(R.id.iv_cover)?.apply {
                    // The remote load only starts when a cover URL was given.
                    latestIssueCoverImage?.let { image ->
                        loadRemoteSource(url = image)
                    }
                }
            }

            alertDialog.apply {
                setView(dialogView)
            }

            alertDialog.create()
        }
    }

    /**
     * This replaces any earlier listener. A recreated fragment starts with no listener, so its
     * clicks are dropped until this is called again.
     */
    fun setSubscriptionWarningDialogListener(subscriptionWarningDialogListener: DialogListener) {
        this.dialogListener = subscriptionWarningDialogListener
    }
}
