package com.cydenex.base.common.data.api.model.dto

import app.data.api.model.Issue
import issue.model.SubscriptionView

/** A publication from the newsstand API: its latest issue and its subscriptions. */
class PublicationDetails(val id: Int, val name: String = "", val latestIssue: Issue,
                         val subscriptionDtos: List<SubscriptionView> = emptyList())

class MagazineProfileDto(val issue: Issue, val publication: PublicationDetails)

class BraintreeTokenDto(val token: String)
