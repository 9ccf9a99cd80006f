/*
 * An issue id paired with its publication id, equal when both match.
 */
package com.calnovo.sdk.utils

data class IssueIdentifier(val issueId: Int, val publicationId: Int)
