package com.calnovo.sdk.domain.model.external

/**
 * One article of an issue's table of contents, its preview, shown to a reader without access.
 */
class IssueTocInformation(
    val publicationId: Int,
    val issueId: Int,
    val storyId: Int,
    val title: String,
    val html: String
)
