/*
 * Compound view that inflates its own layout and switches between two looks: a spinner on a shaped
 * background while a coupon is being checked, and a check icon on green once it is applied.
 * Children are looked up on each call, so a mode call on an instance works on the current layout
 * without cached references.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.core.extensions.setGone
import com.calnovo.baseapplication.common.presentation.core.extensions.setVisible

class CouponLoadingButton: ConstraintLayout {

    private var attrs: AttributeSet? = null
    private var defStyleAttr: Int = 0

    /**
     * Each constructor inflates the same layout into this view, so its children are present as
     * soon as construction ends.
     */
    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        attrs = attributeSet
        initialize()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
            super(context, attributeSet, defStyleAttr) {
        attrs = attributeSet
        this.defStyleAttr = defStyleAttr
        initialize()
    }

    private fun initialize() {
        LayoutInflater.from(context).inflate(R.layout.coupon_loading_button, this, true)
    }

    /**
     * Success look: spinner hidden, added icon shown, button background set to the green color.
     */
    fun setCouponAddedMode() {
        findViewById<ProgressBar>(R.id.loading_progress).setGone()
        findViewById<ImageView>(R.id.coupon_added_icon).setVisible()
        findViewById<Button>(R.id.coupon_loading_button).setBackgroundResource(R.color.button_green)
    }

    /**
     * Loading look, which also undoes setCouponAddedMode by restoring the shaped background
     * drawable.
     */
    fun setLoadingMode() {
        findViewById<ProgressBar>(R.id.loading_progress).setVisible()
        findViewById<ImageView>(R.id.coupon_added_icon).setGone()

        findViewById<Button>(R.id.coupon_loading_button)
            .background = ContextCompat.getDrawable(context, R.drawable.coupon_loading_button_shape)
    }
}
