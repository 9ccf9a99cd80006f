/*
 * Declares the request and response shapes that the Gson converter maps to and from JSON. It also
 * converts domain bookmarks into request bodies and dates to and from the API's text form. A
 * bookmark body carries either a page or a story id, with the other left null, and its updatedAt
 * as UTC text in the apiDateFormat pattern.
 */
package com.calnovo.sdk.data.webservice.model

import com.calnovo.sdk.domain.model.external.PdfBookmark
import com.calnovo.sdk.domain.model.external.StoryBookmark
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// The bodies of the SDK's API (CalnovoApi, OauthApi).

class ZenithErrorResponseDto(val internalCode: String?, val message: String?)

class ZenithResponseDto(val error: ZenithErrorResponseDto?)

/**
 * Callers normally give only the id and secret, so the grant type defaults to client_credentials.
 */
class TokenRequestDto(val clientId: String, val clientSecret: String, val grantType: String = "client_credentials")

class TokenDto(val accessToken: String)

class IssueDetailsDto(
    val id: Int,
    val publicationId: Int,
    val name: String,
    val publicationName: String,
    val coverImage: String,
    val publishDate: String?,
    val rightToLeft: Boolean,
    val allowHtml: Boolean
)

class EntitlementVerificationDto(val userId: Long, val issueId: Int, val granted: Boolean)

class PageDto(val number: Int, val url: String, val thumbnailUrl: String?)

class IssueMetadataDto(val issueId: Int, val pages: List<PageDto>)

class StoryDto(val id: Int, val title: String, val teaser: String, val page: Int, val url: String, val thumbnailUrl: String?)

class StoryDetailsDto(val id: Int, val issueId: Int, val publicationId: Int, val title: String, val html: String)

class BookmarkDto(
    val bookmarkId: String,
    val projectId: String,
    val publicationId: Int,
    val issueId: Int,
    val page: Int?,
    val storyId: Int?,
    val title: String?,
    val updatedAt: String?
)

class BookmarkRequestDto(
    val bookmarkId: String,
    val userId: Long,
    val projectId: String,
    val publicationId: Int,
    val issueId: Int,
    val page: Int?,
    val storyId: Int?,
    val title: String?,
    val updatedAt: String?
)

class BookmarkDeleteRequestDto(val bookmarkId: String)

/**
 * A new formatter is built on every call, because a SimpleDateFormat keeps parsing state and
 * cannot be shared across threads. The zone is set to UTC so that the literal Z in the pattern
 * holds; for example, the epoch instant formats as 1970-01-01T00:00:00Z.
 */
private fun apiDateFormat() =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

/**
 * A null date gives null, and the bookmark bodies then send updatedAt as missing.
 */
fun Date?.toApiFormat(): String? = this?.let { apiDateFormat().format(it) }

/**
 * Null text gives null, but text that does not match the pattern makes parse throw a
 * ParseException rather than return null.
 */
fun String?.fromApiFormat(): Date? = this?.let { apiDateFormat().parse(it) }

/**
 * A story bookmark has no page, so page is null while storyId and title are set. syncBookmarks
 * tells the two kinds apart by which of these is non-null.
 */
fun StoryBookmark.toBookmarkRequestDto(projectId: String) = BookmarkRequestDto(
    bookmarkId, userId, projectId, publicationId, issueId, null, storyId, title, updatedAt.toApiFormat()
)

/**
 * A PDF bookmark sends its page, with storyId and title both null.
 */
fun PdfBookmark.toBookmarkRequestDto(projectId: String) = BookmarkRequestDto(
    bookmarkId, userId, projectId, publicationId, issueId, page, null, null, updatedAt.toApiFormat()
)
