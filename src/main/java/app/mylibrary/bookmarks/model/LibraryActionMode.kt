package app.mylibrary.bookmarks.model

/**
 * The library tab whose items an edit (bulk action) mode acts on.
 */
enum class LibraryActionMode { Magazine, Bookmarks, Downloaded, Archived }
