package core.app.base.common.presentation.callbacks

import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * A host whose app bar can be shown and hidden, and under whose coordinator layout snackbars
 * show.
 */
interface BarsCallback {
    fun showBars()
    fun hideBars()
    fun getCoordinatorLayout(): CoordinatorLayout
}
