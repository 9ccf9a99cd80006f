/*
 * Two callbacks the implementer gets: one to hide, one to show.
 */
package com.calnovo.sdk.presentation.reader.view.custom

interface HidingScrollListener {
    fun onHide()
    fun onShow()
}
