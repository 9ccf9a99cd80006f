package com.calnovo.baseapplication.common.presentation.common.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The sheet of actions on a library issue; its rows are CalnovoBottomSheetElements.
 */
class CalnovoBottomSheet(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
