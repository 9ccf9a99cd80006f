package app.core.base.common.data.webservice.api.model

/** An article of the latest-news or explore lists. */
class ArticleContent(val id: String, val title: String = "", val publicationId: String = "", val issueId: String = "")
