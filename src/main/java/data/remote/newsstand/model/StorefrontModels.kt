package data.remote.newsstand.model

/** The storefront (home) from the newsstand API: its lists (banners, issue lists, ...) in order. */
class StorefrontDto(val lists: List<CompactListDto<List<CompactListDto<*>>>> = emptyList())

/** A storefront list or one of its items: what it shows (title, image) and what a tap does (action). */
class CompactListDto<T> {
    var code: String = ""
    var title: String = ""
    var id: Int = 0
    var type: String = ""
    var action: String = ""
    var image: String = ""
    var subtitle: String = ""
    var actionObjectId: String = ""
    var items: T? = null
}

/** An issue with its publication, as lists and recommendations give it. */
class PublicationIssue(val id: Int, val publicationId: String, val name: String, val coverImage: String,
                       val publication: Publication) {
    class Publication(val name: String)
}
