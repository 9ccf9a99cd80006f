/*
 * Receives the page of a PDF bookmark picked from a dialog.
 */
package com.calnovo.sdk.presentation.reader.view.custom

interface OnClickPdfToBookmarkItemListener {
    fun onPdfBookmarkFromDialogClicked(page: Int)
}
