package app.model

/** One story of an issue's table of contents, from the search middleware. */
class IssueToc(val id: Int = 0, val name: String = "", val excerpt: String = "", val readingTime: Int = 0,
               val imagePortrait: String = "", val imageLandscape: String = "")

/** An issue's table of contents. */
class IssueTocInfo(val items: List<IssueToc> = emptyList())
