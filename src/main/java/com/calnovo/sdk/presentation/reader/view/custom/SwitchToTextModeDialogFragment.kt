/*
 * Asks the reader whether to switch to text mode, in a title-less immersive dialog.
 * setThemePalette stores two color resource ids in the fragment arguments. onCreateView reads them
 * back to tint the title and the background. The positive button notifies the listener and then
 * closes the dialog; the negative button only closes it.
 */
package com.calnovo.sdk.presentation.reader.view.custom

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calnovo.sdk.R

class SwitchToTextModeDialogFragment : ImmersiveDialogFragment() {
    /**
     * This listener is held only in this field. When it is null, the positive button just closes
     * the dialog.
     */
    private var switchToTextModeActionsListener: SwitchToTextModeActionsListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The feature is requested on the newly created dialog, before the fragment gives it a
        // content view, which a window feature request requires.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.zsdk_dialog_fragment_switch_to_text_mode, container, false)
        val bundle = arguments
        if (bundle != null) {
            val contentTextView = view.findViewById<TextView>(R.id.zsdk_dialog_fragment_switch_to_text_mode_title_tv)
            // The stored values are color resource ids, so they are resolved to actual colors here
            // using the view's context.
            contentTextView.setTextColor(ContextCompat.getColor(view.context, bundle.getInt("ARGUMENT_DIALOG_TITLE_COLOR_RESOURCE")))
            view.setBackgroundColor(ContextCompat.getColor(view.context, bundle.getInt("ARGUMENT_DIALOG_BACKGROUND_COLOR_RESOURCE")))
        }
        val positiveBtn = view.findViewById<Button>(R.id.zsdk_dialog_fragment_switch_to_text_mode_positive_b)
        positiveBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The listener is told first, and the dialog is closed afterwards.
                if (switchToTextModeActionsListener != null) {
                    switchToTextModeActionsListener!!.onSwitchToTextModeClicked()
                }
                if (dialog != null) {
                    // Closing goes through the dialog's back handling, the same path as the back
                    // key.
                    dialog!!.onBackPressed()
                }
            }
        })
        val negativeButton = view.findViewById<Button>(R.id.zsdk_dialog_fragment_switch_to_text_mode_negative_b)
        negativeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (dialog != null) {
                    dialog!!.onBackPressed()
                }
            }
        })
        return view
    }

    fun setSwitchToTextModeActionsListener(switchToTextModeActionsListener: SwitchToTextModeActionsListener?) {
        this.switchToTextModeActionsListener = switchToTextModeActionsListener
    }

    /**
     * This replaces any earlier arguments. Call it before the fragment creates its view, since
     * onCreateView is where the colors are read.
     */
    fun setThemePalette(titleTextColor: Int, backgroundColor: Int) {
        val bundle = Bundle()
        bundle.putInt("ARGUMENT_DIALOG_TITLE_COLOR_RESOURCE", titleTextColor)
        bundle.putInt("ARGUMENT_DIALOG_BACKGROUND_COLOR_RESOURCE", backgroundColor)
        arguments = bundle
    }

    interface SwitchToTextModeActionsListener {
        fun onSwitchToTextModeClicked()
    }

    companion object {
        val TAG: String = SwitchToTextModeDialogFragment::class.java.simpleName

        fun newInstance(): SwitchToTextModeDialogFragment {
            return SwitchToTextModeDialogFragment()
        }
    }
}
