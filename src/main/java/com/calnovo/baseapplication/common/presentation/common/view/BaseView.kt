package com.calnovo.baseapplication.common.presentation.common.view

/**
 * A view that shows when work is under way.
 */
interface BaseView {
    fun showLoading()
    fun hideLoading()
}
