package com.calnovo.sdk.presentation.reader.view.custom

enum class ReaderTheme {
    LIGHT, SEPIA, GREY, DARK
}
