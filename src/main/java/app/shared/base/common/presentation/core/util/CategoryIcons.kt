package app.shared.base.common.presentation.core.util

/**
 * The icon of a category by its id, or null when the category has none; no category has art of
 * its own in this app, so the profile shows the category's title alone.
 */
fun getCategoryIcon(categoryId: Int): Int? = null
