package data.remote.model.dto

import app.data.api.model.Issue
import com.cydenex.base.common.data.api.model.dto.PublicationDetails

/** The offer behind a purchase: a single issue, or a publication's subscriptions (with its latest issue). */
class IssueOrPublication(val issuesDetails: Issue, val publicationDetails: PublicationDetails?) {

    constructor(issue: Issue) : this(issue, null)

    constructor(publication: PublicationDetails) : this(publication.latestIssue, publication)
}
