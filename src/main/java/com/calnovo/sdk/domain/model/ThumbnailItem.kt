package com.calnovo.sdk.domain.model

import java.io.File

/**
 * One page in the reader's thumbnail strip: its folio (the number printed on it) and its picture.
 */
class ThumbnailItem(val page: Int, val folioNumber: String, val localThumbnail: File?, val thumbnailUrl: String?)
