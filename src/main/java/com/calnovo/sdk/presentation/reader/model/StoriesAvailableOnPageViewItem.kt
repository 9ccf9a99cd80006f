package com.calnovo.sdk.presentation.reader.model

import java.io.File

/**
 * A story that starts on the page shown, offered by the reader's pop-up.
 */
class StoriesAvailableOnPageViewItem(
    val title: String?,
    val storyId: Int,
    val localThumbnail: File?,
    val thumbnailUrl: String?
)
