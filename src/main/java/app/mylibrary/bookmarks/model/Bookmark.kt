package app.mylibrary.bookmarks.model

/**
 * A bookmark as the library lists it: a PDF page (pdfIndex) or an article (storyId) of an issue;
 * publishDate and createdAt are epoch milliseconds.
 */
class Bookmark(
    val issueId: Int,
    val publicationId: Int,
    val publicationName: String,
    val issueName: String,
    val isPdf: Boolean,
    val pdfIndex: Int?,
    val storyId: Int?,
    val storyTitle: String?,
    val publishDate: Long,
    val createdAt: Long,
    val isCheckout: Boolean = false,
    val isFromAnExpiredCheckout: Boolean = false
)
