package app.ui.helpers

/**
 * Names the log tag of the UI helpers.
 */
internal object AppLog
