package app.domain.model

import issue.model.IssueView

/** A list of issues the profile shows (recent, special, recommended), with its list code. */
class IssueListResponse {
    var issues: MutableList<IssueView>? = null
    var code: String = ""

    val issuesIds: List<Int> get() = issues.orEmpty().map { it.id }
}
