package com.cydenex.base.common.data.api.model.dto

import app.data.api.model.Issue
import data.remote.model.dto.IssueOrPublication
import data.remote.model.dto.SubscriptionDto

/** A publication from the newsstand API: its latest issue, its subscriptions and its recent and special issues. */
class PublicationDetails(val id: Int, val name: String = "", val publisher: String = "", val frequency: String = "",
                         val country: String = "", val language: String = "", val latestIssue: Issue,
                         val subscriptionDtos: List<SubscriptionDto> = emptyList(),
                         val recentIssues: List<Issue>? = null, val specialIssues: List<Issue>? = null)

/** An issue with its publication: the same as IssueOrPublication. */
typealias MagazineProfileDto = IssueOrPublication

class BraintreeTokenDto(val token: String)
