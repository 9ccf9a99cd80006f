package com.calnovo.sdk.presentation.reader.view.custom

/**
 * The text size of the story reader, as a zoom of the story's own size.
 */
enum class ReaderFontSize(val textZoom: Int) {
    SMALL(85), MEDIUM(100), LARGE(125), EXTRA_LARGE(150)
}
