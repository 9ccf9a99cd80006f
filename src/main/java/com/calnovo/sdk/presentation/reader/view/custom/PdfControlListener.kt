/*
 * Callbacks a PDF page view sends its host: page changes, taps, links, zoom with its ratio, swipe
 * up.
 */
package com.calnovo.sdk.presentation.reader.view.custom

interface PdfControlListener {
    fun onBeginPageChange()
    fun onBlankDocCreated()
    fun onHyperLinkClicked(url: String)
    fun onMailToLinkClicked(email: String)
    fun onPageChanged(index: Int)
    fun onPageClicked()
    fun onScale(scale: Float, originalScale: Float, ratio: Double)
    fun onScaleEnd()
    fun onSwipeUp()
}
