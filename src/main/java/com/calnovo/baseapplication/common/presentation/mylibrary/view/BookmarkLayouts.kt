package com.calnovo.baseapplication.common.presentation.mylibrary.view

/**
 * How the bookmarks list is laid out: in sections by publication, or as one list.
 */
object BookmarkLayouts {
    enum class BookmarkSection { GROUPED, SINGLE }
}
