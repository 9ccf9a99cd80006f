package app.stories.model

/** One story of an issue. */
class StoryDetails(val id: Int, val title: String = "", val body: String = "")
