/*
 * An AlertDialog that shows the dialog_progress layout on a window background of a chosen color.
 * The secondary constructor makes the dialog cancelable only when a cancel listener is given.
 * Without a color the field stays 0, which as an ARGB value is fully transparent.
 */
package com.calnovo.baseapplication.common.presentation.common.view.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.ten.carcraftmag.R

class ProgressDialog(context: Context) : AlertDialog(context) {

    private var color = 0

    constructor(
        context: Context,
        listener: DialogInterface.OnCancelListener?,
        color: Int? = null
    ) : this(context) {
        if (listener != null) {
            setCancelable(true)
            setOnCancelListener(listener)
        } else {
            setCancelable(false)
        }

        if (color != null) {
            this.color = color
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // setView runs before super.onCreate, which builds the alert's content from the view that
        // has been set.
        setView(inflater.inflate(R.layout.dialog_progress, null))
        window?.setBackgroundDrawable(ColorDrawable(color))
        super.onCreate(savedInstanceState)
    }
}
