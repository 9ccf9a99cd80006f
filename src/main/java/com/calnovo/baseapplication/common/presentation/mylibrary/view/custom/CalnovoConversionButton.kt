package com.calnovo.baseapplication.common.presentation.mylibrary.view.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.ten.carcraftmag.R

/**
 * The button that leads to a purchase or to reading: filled in the accent colour when it is the
 * screen's main action, outlined in it otherwise.
 */
class CalnovoConversionButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    fun setButtonAsPrimary(context: Context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent))
        setTextColor(Color.WHITE)
    }

    fun setButtonAsSecondary(context: Context) {
        setBackgroundColor(Color.TRANSPARENT)
        setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
    }
}
