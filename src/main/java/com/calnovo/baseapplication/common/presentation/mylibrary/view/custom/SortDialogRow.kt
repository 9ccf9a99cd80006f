package com.calnovo.baseapplication.common.presentation.mylibrary.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * One choice of the sort dialog; the chosen one shows selected.
 */
class SortDialogRow(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun setSelectedStatus(selected: Boolean) {
        isSelected = selected
    }
}
