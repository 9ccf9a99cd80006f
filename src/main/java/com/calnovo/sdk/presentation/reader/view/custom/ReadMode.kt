/*
 * Which view the reader shows, PDF pages or story text; the bottom bar follows it.
 */
package com.calnovo.sdk.presentation.reader.view.custom

enum class ReadMode {
    PDF, TEXT
}
