package app.content

import issue.model.IssueView

/** A story as the search results list it, with the issue it appeared in. */
class StoryView(val id: Int, val title: String?, val thumbnail: String?, val relatedIssue: IssueView?)
