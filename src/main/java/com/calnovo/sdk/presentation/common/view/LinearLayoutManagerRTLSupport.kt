package com.calnovo.sdk.presentation.common.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A LinearLayoutManager that lays a right-to-left issue's pages out from the right.
 */
class LinearLayoutManagerRTLSupport(context: Context, orientation: Int, isRightToLeft: Boolean) :
    LinearLayoutManager(context, orientation, isRightToLeft)
