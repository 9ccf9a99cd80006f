package com.calnovo.baseapplication.common.domain.model

/**
 * A story of an issue, as the shop lists it.
 */
class StoryEntity(val id: Int, val issueId: Int, val title: String = "")
