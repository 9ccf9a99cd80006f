package com.calnovo.sdk.domain.model

/**
 * A story of an issue's table of contents and the page it starts on.
 */
class TocItem(val storyId: Int, val title: String, val page: Int)
