package com.calnovo.baseapplication.common.presentation.common.view.custom

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A grid layout manager without predictive item animations, which fail when the data set changes
 * between layout passes.
 */
class NpaGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
