/*
 * The download states a library issue can be in.
 */
package app.mylibrary.bookmarks.model

enum class DownloadStatus { Downloaded, NotDownloaded, All, Queued, Completed, Deleted }
