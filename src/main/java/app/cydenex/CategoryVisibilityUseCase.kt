/*
 * Declares a single query: whether categories should be shown.
 */
package app.cydenex

interface CategoryVisibilityUseCase {
    fun shouldShowCategories(): Boolean
}
