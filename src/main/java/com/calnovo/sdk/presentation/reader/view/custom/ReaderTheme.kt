/*
 * Reader themes, each naming its background colour resource; the story view uses light text on
 * grey and dark.
 */
package com.calnovo.sdk.presentation.reader.view.custom

import com.calnovo.sdk.R

enum class ReaderTheme(val backgroundColor: Int) {
    LIGHT(R.color.zsdk_reader_background_light),
    SEPIA(R.color.zsdk_reader_background_sepia),
    GREY(R.color.zsdk_reader_background_grey),
    DARK(R.color.zsdk_reader_background_dark)
}
