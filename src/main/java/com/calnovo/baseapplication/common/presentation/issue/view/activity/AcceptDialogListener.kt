/*
 * Adapts an optional accept callback to the issue-cover dialog's listener: the negative button
 * dismisses the dialog, and the positive button runs the callback only if one was given.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import androidx.fragment.app.DialogFragment
import com.calnovo.baseapplication.common.presentation.issue.view.custom.IssueCoverDialogFragment

class AcceptDialogListener constructor(private val onAccept: (() -> Unit)?) : IssueCoverDialogFragment.DialogListener {
    override fun onDialogNegativeClick(dialog: DialogFragment) {
        dialog.dismiss()
    }

    override fun onDialogPositiveClick(dialog: DialogFragment) {
        onAccept?.invoke()
    }
}
