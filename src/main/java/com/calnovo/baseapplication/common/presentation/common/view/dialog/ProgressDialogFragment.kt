/*
 * A framework DialogFragment that shows a message in a progress layout on a colored background.
 * newInstance stores the message and color in plain fields rather than in fragment arguments, and
 * onCreateView reads them from there. If the system recreates the fragment, they fall back to an
 * empty message and white.
 */
package com.calnovo.baseapplication.common.presentation.common.view.dialog

import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.R

class ProgressDialogFragment : DialogFragment() {

    private var message: String = ""

    private var backgroundColor: Int = Color.WHITE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style comes from the R class imported from the com.facebook package, while the
        // layout and the id below use the app's own R.
        setStyle(STYLE_NORMAL, R.style.Base_ThemeOverlay_AppCompat_Dialog_Alert)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View = inflater.inflate(com.ten.carcraftmag.R.layout.dialog_message_progress,
        container, false).apply {
            val messageView = findViewById<TextView>(com.ten.carcraftmag.R.id.message)
            // A layout without the message id leaves messageView null, and this assignment then
            // throws.
            messageView.text = message
            background = ColorDrawable(backgroundColor)
        }

    companion object {
        /**
         * The simple class name, suitable as a tag when showing the fragment.
         */
        val TAG = ProgressDialogFragment::class.java.simpleName

        fun newInstance(
            message: String,
            cancelable: Boolean = false,
            backgroundColor: Int = Color.WHITE
        ) = ProgressDialogFragment().apply {
            this.message = message
            this.backgroundColor = backgroundColor
            setCancelable(cancelable)
        }
    }
}
